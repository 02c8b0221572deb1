/*
 * Shows a scrolling list of screened people, one row each with name, temperature and test report.
 * The adapter keeps a context and a list, and reads that list directly for the row count and for
 * each bind. onCreateViewHolder inflates a row, the holder finds its views once, and
 * onBindViewHolder fills them from the item at the given position. The report text picks the
 * report's colour, and a saved mode preference picks the white dark-mode styling.
 */
package com.fendalio.libtravel.activity.arrivalform.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.arrivalform.model.ScreenedUserModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

import java.util.ArrayList

/**
 * Both constructor values are public vars, so a caller can replace the context or the list. Later
 * counts and binds read whatever they hold at that moment.
 */
class UserScreeningAdapter (var context: Context,var childArrivalModelList: ArrayList<ScreenedUserModel>): RecyclerView.Adapter<UserScreeningAdapter.UserScreeningDetialViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserScreeningDetialViewHolder {
        // Passing parent with attachToRoot false lets the row take layout params from the
        // RecyclerView without being added to it here, since RecyclerView attaches rows itself.
        val view=LayoutInflater.from(context).inflate(R.layout.custom_user_screening_detail,parent,false)
        return UserScreeningDetialViewHolder(view)
    }

    override fun getItemCount(): Int {
      // An empty list gives zero rows, so onBindViewHolder is never called.
      return childArrivalModelList.size
    }

    override fun onBindViewHolder(holder: UserScreeningDetialViewHolder, position: Int) {
        // The preference is read through a new ModePrefManager on every bind. Only in dark mode
        // are the three texts and five divider views set white here; in any other mode this block
        // leaves them as they are.
        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE)==Constants.DARK_MODE){
                holder.tvUserName.setTextColor(context.getColor(R.color.colorWhite))
                holder.tvUserTemp.setTextColor(context.getColor(R.color.colorWhite))
                holder.tvCovidTest.setTextColor(context.getColor(R.color.colorWhite))
                holder.viewUserScreenStart.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
                holder.viewUserScreenMiddleOne.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
                holder.viewUserScreenMiddleTwo.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
                holder.viewUserScreenEnd.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
                holder.viewUSerScreenBottom.setBackgroundColor(context.resources.getColor(R.color.colorWhite))

        }
        // Name and temperature strings are shown exactly as stored, with no formatting.
        holder.tvUserName.text=childArrivalModelList.get(position).user_name
        holder.tvUserTemp.text=childArrivalModelList.get(position).temperature
        // The report must equal the localized positive or negative string exactly, case included.
        // Any other value gets the mode's plain colour back, as a recycled row may hold red or green.
        if (childArrivalModelList.get(position).covidTestReport==context.getString(R.string.positive)){
            holder.tvCovidTest.setTextColor(context.getColor(R.color.colorRed))
        }else if (childArrivalModelList.get(position).covidTestReport==context.getString(R.string.negative)){
            holder.tvCovidTest.setTextColor(context.getColor(R.color.colorgreen))
        }else{
            // The same mode check runs again to pick the plain colour, white in dark mode and
            // light grey otherwise.
            holder.tvCovidTest.setTextColor(context.getColor(if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE)==Constants.DARK_MODE) R.color.colorWhite else R.color.colorTextlightgrey))
        }
        // The report text is shown verbatim whichever colour branch ran.
        holder.tvCovidTest.text=childArrivalModelList.get(position).covidTestReport
    }

    /**
     * Each view is looked up once per holder, so binds reuse them instead of searching the row
     * again.
     */
    class UserScreeningDetialViewHolder (itemView: View): RecyclerView.ViewHolder(itemView) {
        var tvUserName=itemView.findViewById<TextView>(R.id.tvUserName)
        var tvUserTemp=itemView.findViewById<TextView>(R.id.tvUserTemp)
        var tvCovidTest=itemView.findViewById<TextView>(R.id.tvCovidTest)
        var viewUserScreenStart=itemView.findViewById<View>(R.id.viewUserScreenStart)
        var viewUserScreenMiddleOne=itemView.findViewById<View>(R.id.viewUserScreenMiddleOne)
        var viewUserScreenMiddleTwo=itemView.findViewById<View>(R.id.viewUserScreenMiddleTwo)
        var viewUserScreenEnd=itemView.findViewById<View>(R.id.viewUserScreenEnd)
        var viewUSerScreenBottom=itemView.findViewById<View>(R.id.viewUSerScreenBottom)
    }

}
