/*
 * Shows each submitted question as a read-only row with its text, an optional comment line and a
 * yes/no pair of check icons that mark the recorded answer. The holder looks up its views once.
 * onBindViewHolder then sets visibility, label colors from the saved mode, both icons and the
 * texts from the question at that position. Every branch sets both icons and all four label
 * colors, so nothing from a row's earlier use carries over when the view is reused.
 */
package com.fendalio.libtravel.activity.nphilServey.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.nphilServey.model.NphilSubmittedSurveyQuestion
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class NphilSurveyActivityAnswerAdapter(
    var context: Context,
    var activityQuestionList: ArrayList<NphilSubmittedSurveyQuestion>
) : RecyclerView.Adapter<NphilSurveyActivityAnswerAdapter.NphilSurveyDetailAdapterHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NphilSurveyDetailAdapterHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_activity_question, parent, false)
        return NphilSurveyDetailAdapterHolder(
            view
        )
    }


    override fun getItemCount(): Int {
        return activityQuestionList.size
    }

    class NphilSurveyDetailAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvQuestion = itemView.findViewById<TextView>(R.id.tvQuestion)
        var etComment = itemView.findViewById<EditText>(R.id.etComment)
        var ivYes = itemView.findViewById<ImageView>(R.id.ivYes)
        var ivNo = itemView.findViewById<ImageView>(R.id.ivNo)
        var tvComment = itemView.findViewById<TextView>(R.id.tvComment)

        var tvYes = itemView.findViewById<TextView>(R.id.tvYes)
        var tvNo = itemView.findViewById<TextView>(R.id.tvNo)


    }


    override fun onBindViewHolder(holder: NphilSurveyDetailAdapterHolder, position: Int) {

        // Each bind starts from a visible comment and a hidden editor because the row only
        // displays answers. The empty-comment check below may hide the comment again, and without
        // this reset a reused row that once had no comment would stay hidden.
        holder.tvComment.visibility = View.VISIBLE
        holder.etComment.visibility = View.GONE

        // Mode "0" turns the comment, question and yes/no labels black. Any other value, missing
        // included, turns them white.
        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
            holder.tvComment.setTextColor(context.resources.getColor(R.color.colorBlack))
            holder.tvQuestion.setTextColor(context.resources.getColor(R.color.colorBlack))
            holder.tvYes.setTextColor(context.resources.getColor(R.color.colorBlack))
            holder.tvNo.setTextColor(context.resources.getColor(R.color.colorBlack))
        } else {
            holder.tvComment.setTextColor(context.resources.getColor(R.color.colorWhite))


            holder.tvQuestion.setTextColor(context.resources.getColor(R.color.colorWhite))

            holder.tvYes.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.tvNo.setTextColor(context.resources.getColor(R.color.colorWhite))
        }

        // The answer is compared with the localized yes and no strings. For example, an answer
        // equal to the yes text checks ivYes and unchecks ivNo.
        if (activityQuestionList.get(position).answer.equals(context.getString(R.string.yes))) {

            holder.ivYes.setImageDrawable(context.resources.getDrawable(R.drawable.ic_check))
            holder.ivNo.setImageDrawable(context.resources.getDrawable(R.drawable.ic_uncheck))


        }else  if (activityQuestionList.get(position).answer.equals(context.getString(R.string.no))) {

            holder.ivNo.setImageDrawable(context.resources.getDrawable(R.drawable.ic_check))
            holder.ivYes.setImageDrawable(context.resources.getDrawable(R.drawable.ic_uncheck))


        } else {
            // An answer that matches neither string, such as an empty one, leaves both icons
            // unchecked.
            holder.ivYes.setImageDrawable(context.resources.getDrawable(R.drawable.ic_uncheck))
            holder.ivNo.setImageDrawable(context.resources.getDrawable(R.drawable.ic_uncheck))
        }

        if (activityQuestionList.get(position).comments.isNullOrEmpty()) {
            holder.tvComment.visibility = View.GONE
        }

        // The text is set even when the label is hidden. A comment "Late bus" reads "Comment: Late
        // bus", while a null comment would read "Comment: null" behind the hidden label.
        holder.tvComment.setText("Comment: "+activityQuestionList.get(position).comments)

        holder.tvQuestion.setText(activityQuestionList.get(position).question)



    }
}
