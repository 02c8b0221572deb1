/*
 * Shows survey activity sections, each as a title above a nested RecyclerView of that section's
 * questions. Every bind builds a fresh ActivityQuestionAdapter over the section's own questions
 * list and registers its yes/no callback. The callback writes the answer into that list and
 * refreshes the nested adapter, so the answer state lives in activityTitleArrayList.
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
import com.fendalio.libtravel.activity.nphilServey.model.ActivityQuestionModel
import com.fendalio.libtravel.activity.nphilServey.model.ActivityTitleSubModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

import java.util.ArrayList

class ActivityTitleAdapter(
    var context: Context,
    var activityTitleArrayList: ArrayList<ActivityTitleSubModel>,
    var rvActivitiesTitle: RecyclerView
) : RecyclerView.Adapter<ActivityTitleAdapter.ActivityHolder>()
{
    class ActivityHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvActivityTitle = itemView.findViewById<TextView>(R.id.tvActivityTitle)
        var rvActivityQuestions = itemView.findViewById<RecyclerView>(R.id.rvActivityQuestions)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityHolder {
        return ActivityHolder(LayoutInflater.from(context).inflate(R.layout.custom_activity_title,parent,false))
    }

    override fun getItemCount(): Int {
        return activityTitleArrayList.size
    }

    override fun onBindViewHolder(holder: ActivityHolder, position: Int) {

        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.DARK_MODE) {
            holder.tvActivityTitle.setTextColor(context.resources.getColor(R.color.colorWhite))
        }

        holder.tvActivityTitle.text = activityTitleArrayList[position].title
        Alert.setTextViewFonts(context, holder.tvActivityTitle)

        // A new layout manager and adapter are attached on every bind, so the nested list always
        // reflects the current section.
        holder.rvActivityQuestions.layoutManager = LinearLayoutManager(context)
        // The cast does not copy the list, so the nested adapter edits the same question objects
        // held in activityTitleArrayList. A questions list that is null or not an ArrayList fails
        // here.
        val activityQuestionAdapter = ActivityQuestionAdapter(
            context,
            activityTitleArrayList[position].questions as ArrayList<ActivityQuestionModel>
        )
        holder.rvActivityQuestions.adapter = activityQuestionAdapter

        // The outer position picks the section and pos picks the question. For example, tapping No
        // on the third question of the second section sets
        // activityTitleArrayList[1].questions[2].yesNoValue to the no string.
        activityQuestionAdapter.setClickOnQuestionAdapterInterface(object :ActivityQuestionAdapter.questionAdapterInterface{
            override fun clickOnYesNoButton(pos: Int, yesOrNoValue: String) {
                val activityTitleSubModel = activityTitleArrayList.get(position)
                val questions = activityTitleSubModel.questions
                questions!!.get(pos).yesNoValue = yesOrNoValue
                // A full refresh rebinds every question row, so the check icons and comment box
                // visibility follow the new answer.
                activityQuestionAdapter.notifyDataSetChanged()
            }

        })
    }

}
