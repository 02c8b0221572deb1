/*
 * Shows each submitted survey activity as a row with its name as a title and its questions in a
 * vertical list nested below. onCreateViewHolder inflates custom_activity_title, the holder looks
 * up the title and the inner RecyclerView once, and onBindViewHolder fills them for a given
 * position. Each bind reads the saved display mode from ModePrefManager and builds a new
 * NphilSurveyActivityAnswerAdapter over that activity's questions, so the inner rows reflect
 * whatever list the entry holds at bind time.
 */
package com.fendalio.libtravel.activity.nphilServey.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.nphilServey.model.NphilSubmittedSurveyActivityNameModel
import com.fendalio.libtravel.activity.nphilServey.model.NphilSubmittedSurveyQuestion
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class NphilActivityAnswerTitleAdapter(
    var context: Context,
    var surveyActivitiesList: ArrayList<NphilSubmittedSurveyActivityNameModel>
) : RecyclerView.Adapter<NphilActivityAnswerTitleAdapter.MyNphilActivityAnswerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyNphilActivityAnswerViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_activity_title, parent, false)
        return MyNphilActivityAnswerViewHolder(
            view
        )
    }


    override fun getItemCount(): Int {
        return surveyActivitiesList.size
    }

    class MyNphilActivityAnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvActivityTitle = itemView.findViewById<TextView>(R.id.tvActivityTitle)
        var rvActivityQuestions = itemView.findViewById<RecyclerView>(R.id.rvActivityQuestions)

    }


    override fun onBindViewHolder(holder: MyNphilActivityAnswerViewHolder, position: Int) {

        // Only the dark-mode value turns the title white; for any other value this bind leaves the
        // title color as it is.
        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE)) {
            holder.tvActivityTitle.setTextColor(context.getColor(R.color.colorWhite))
        }
        holder.tvActivityTitle.text = surveyActivitiesList.get(position).activityName
        Alert.setTextViewFonts(context,holder.tvActivityTitle)
        holder.rvActivityQuestions.layoutManager = LinearLayoutManager(context)
        // The cast needs questions to be a non-null ArrayList at run time, otherwise the bind
        // throws.
        val adapter = NphilSurveyActivityAnswerAdapter(context,surveyActivitiesList.get(position).questions as ArrayList<NphilSubmittedSurveyQuestion>)
        holder.rvActivityQuestions.adapter = adapter
    }


}
