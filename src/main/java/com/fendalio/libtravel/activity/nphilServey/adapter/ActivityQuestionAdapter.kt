/*
 * Shows a list of yes/no survey questions, each row with the question text, a Yes and a No toggle
 * with check icons, and a comment box. Taps do not change the model here; they are reported
 * through questionAdapterInterface with the row position and the localized yes or no string, and
 * the listener must store the answer and refresh the adapter. Text typed into the comment box is
 * written straight into the row model's commentValue as it changes. Because anInterface is
 * lateinit, setClickOnQuestionAdapterInterface must be called before any row is tapped.
 */
package com.fendalio.libtravel.activity.nphilServey.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.nphilServey.model.ActivityQuestionModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

import java.util.ArrayList

class ActivityQuestionAdapter(
    var context: Context,
    var activityQuestionsList: ArrayList<ActivityQuestionModel>
) : RecyclerView.Adapter<ActivityQuestionAdapter.ActivityQuestionHolder>()
{

    /**
     * Looks up every child view once per inflated row so binding only assigns values and
     * listeners.
     */
    class ActivityQuestionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var llYes = itemView.findViewById<LinearLayout>(R.id.llYes)
        var llNo = itemView.findViewById<LinearLayout>(R.id.llNo)
        var tvQuestion = itemView.findViewById<TextView>(R.id.tvQuestion)
        var etComment = itemView.findViewById<EditText>(R.id.etComment)
        var ivYes = itemView.findViewById<ImageView>(R.id.ivYes)
        var ivNo = itemView.findViewById<ImageView>(R.id.ivNo)
        var tvYes = itemView.findViewById<TextView>(R.id.tvYes)
        var tvNo = itemView.findViewById<TextView>(R.id.tvNo)
    }
    
    /**
     * Tapping Yes or No before this is set throws UninitializedPropertyAccessException.
     */
    lateinit var anInterface:questionAdapterInterface

    interface questionAdapterInterface{
        fun clickOnYesNoButton(position:Int,yesOrNoValue:String)
    }

    fun setClickOnQuestionAdapterInterface(questionAdapterInterface: questionAdapterInterface) {
        this.anInterface = questionAdapterInterface
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    // Each row gets its own view type so holders are never shared between questions
    override fun getItemViewType(position: Int): Int {
        return position
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityQuestionHolder {
        return ActivityQuestionHolder(LayoutInflater.from(context).inflate(R.layout.custom_activity_question,parent,false))
    }

    override fun getItemCount(): Int {
        return activityQuestionsList.size
    }

    override fun onBindViewHolder(holder: ActivityQuestionHolder, position: Int) {

        // The mode preference is read on every bind, and only dark mode changes the colors;
        // otherwise the colors from the layout stay as inflated.
        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.DARK_MODE) {
            holder.tvQuestion.setTextColor(context.getColor(R.color.colorWhite))
            holder.tvYes.setTextColor(context.getColor(R.color.colorWhite))
            holder.tvNo.setTextColor(context.getColor(R.color.colorWhite))
        }

        holder.tvQuestion.text = activityQuestionsList[position].question

        // The listener gets the position captured when the row was bound and the resource string
        // for yes, which is the same value compared against yesNoValue below.
        holder.llYes.setOnClickListener {
            val yesOrNoValue = context.resources.getString(R.string.yes)
            anInterface.clickOnYesNoButton(position,yesOrNoValue)
        }

        holder.llNo.setOnClickListener {
            val yesOrNoValue = context.resources.getString(R.string.no)
            anInterface.clickOnYesNoButton(position,yesOrNoValue)
        }

        // Answers are stored as the localized yes or no strings, so a stored "Yes" matches only
        // while the same language resources are active. Yes shows the comment box and No hides it.
        // Any other value, such as an unanswered question, leaves the icons and comment visibility
        // as they were.
        if (activityQuestionsList[position].yesNoValue.equals(context.resources.getString(R.string.yes))) {
            holder.etComment.visibility = View.VISIBLE
            holder.ivYes.setImageDrawable(context.resources.getDrawable(R.drawable.ic_check))
            holder.ivNo.setImageDrawable(context.resources.getDrawable(R.drawable.ic_uncheck))
        } else if (activityQuestionsList[position].yesNoValue.equals(context.resources.getString(R.string.no))) {
            holder.ivNo.setImageDrawable(context.resources.getDrawable(R.drawable.ic_check))
            holder.ivYes.setImageDrawable(context.resources.getDrawable(R.drawable.ic_uncheck))
            holder.etComment.visibility = View.GONE
        }

        // Each edit copies the whole current text into the model, so the comment survives after
        // the row scrolls away and the activity can read it from activityQuestionsList.
        holder.etComment.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Uses the position captured at bind time, so for example typing in row 2 updates
                // activityQuestionsList[2].commentValue.
                activityQuestionsList?.get(position)?.commentValue = holder.etComment.text.toString()
            }

            override fun afterTextChanged(s: Editable) {
            }

        })
    }

}
