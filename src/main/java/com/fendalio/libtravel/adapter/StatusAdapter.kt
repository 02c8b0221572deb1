/*
 * Turns a list of StatusModel entries into RecyclerView rows. Each row shows a heart icon tinted
 * by the entry's status, a "Day N status" title and the user's name. Text colours follow the light
 * or dark mode stored in ModePrefManager, which is read again on every bind. Row taps go to the
 * itemClickListener passed to setClickOnInterface, and that listener must be set before any row is
 * tapped.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.StatusModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

import java.util.ArrayList

class StatusAdapter(
    var context: Context, var statusList: ArrayList<StatusModel>
) :
    RecyclerView.Adapter<StatusAdapter.MyViewHolder>() {
    /**
     * Holds the most recently inflated row view; each onCreateViewHolder call overwrites it.
     */
    lateinit var view: View
    /**
     * Because it is lateinit, a tap before setClickOnInterface has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: itemClickListener
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        view = LayoutInflater.from(context).inflate(R.layout.custom_layout_status, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return statusList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // With a null or empty status the colour filter is cleared, so a recycled heart drops the
        // tint its last item had.
        if (!statusList[position].status.isNullOrEmpty()) {
            // The match ignores case, so "orange" or "RED" pick those tints; any other non-empty
            // text, for example "Green", falls through to the yellow tint.
            if (statusList[position].status.equals("Orange", true)) {
                holder.ivHeart.setColorFilter(context.resources.getColor(R.color.colorHealthStatusOrange))
            } else if (statusList[position].status.equals("Red", true)) {
                holder.ivHeart.setColorFilter(context.resources.getColor(R.color.colorHeartRed))
            } else {
                holder.ivHeart.setColorFilter(context.resources.getColor(R.color.colorHeartYellow))
            }
        } else {
            holder.ivHeart.clearColorFilter()
        }
        // With a null or empty Day the title is not set, so it keeps whatever text the view
        // already holds.
        if (!statusList[position].Day.isNullOrEmpty()) {
            holder.tvStatusTitle.text = "Day ${statusList[position].Day} status"
        }
        holder.itemView.setOnClickListener {
            // The position is captured at bind time, so it indexes statusList as it stood when
            // this row was bound.
            listener.onClick(position)
        }
        holder.tvUserName.text = statusList[position].name
        // Only the exact LIGHT_MODE value gives the dark title and the black-tinted name; every
        // other stored value gives white text for both.
        if(ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE)==Constants.LIGHT_MODE){
            holder.tvStatusTitle.setTextColor(context.resources.getColor(R.color.colorSubmitDark))
            holder.tvUserName.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
        }
        else{
            holder.tvStatusTitle.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.tvUserName.setTextColor(context.resources.getColor(R.color.colorWhite))
        }


    }

    fun setClickOnInterface(listener: itemClickListener) {
        this.listener = listener
    }

    interface itemClickListener {
        fun onClick(position: Int)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var cardView: CardView
        var ivHeart: ImageView = itemView.findViewById(R.id.ivHeart)
        var tvStatusTitle: TextView = itemView.findViewById(R.id.tvStatusTitle)
        var tvUserName: TextView = itemView.findViewById(R.id.tvUserName)
    }
}
