package com.fendalio.libtravel.homebased.adapter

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

class StatusAdapter(var context: Context, var statusList: ArrayList<StatusModel>) :
    RecyclerView.Adapter<StatusAdapter.MyViewHolder>() {
    /**
     * Holds the most recently inflated row, and it is used here only to build that row's holder.
     */
    lateinit var view:View
    /**
     * A card tapped before setClickOnInterface throws UninitializedPropertyAccessException.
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
        if (!statusList[position].status.isNullOrEmpty()) {
            // Matching ignores case, so "orange" and "RED" both match. Any other non-empty value
            // gets yellow. A null or empty status clears the filter.
            if (statusList[position].status.equals("Orange",true)) {
                holder.ivHeart.setColorFilter(context.resources.getColor(R.color.colorHealthStatusOrange))
            } else if(statusList[position].status.equals("Red",true)) {
                holder.ivHeart.setColorFilter(context.resources.getColor(R.color.colorHeartRed))
            }else{
                holder.ivHeart.setColorFilter(context.resources.getColor(R.color.colorHeartYellow))
            }
        } else {
            holder.ivHeart.clearColorFilter()
        }
        if(!statusList[position].Day.isNullOrEmpty()) {
            // For day "3" the title reads "Day 3 status". An empty or null day gets the layout's
            // plain "Status" title.
            holder.tvStatusTitle.text = "Day " + statusList[position].Day + " status"
        } else {
            holder.tvStatusTitle.text = "Status"
        }
        holder.itemView.setOnClickListener {
            // Reports the index captured at bind time within statusList.
            listener.onClick(position)
        }
        // The name is set on every bind regardless of status or day, so no earlier item's name
        // remains on a recycled row.
        holder.tvUserName.text=statusList.get(position).name
        // Only an exact match with LIGHT_MODE gives the dark title and black name text. Any other
        // stored value falls through to white text for both views.
        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            holder.tvStatusTitle.setTextColor(context.resources.getColor(R.color.colorSubmitDark))
            holder.tvUserName.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
        } else {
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
        /**
         * Both the tint and the title are reset on every bind through the if/else branches above,
         * so a recycled holder never keeps a previous item's colour or title.
         */
        var ivHeart = itemView.findViewById<ImageView>(R.id.ivHeart)
      lateinit var cardView:CardView
        var tvStatusTitle = itemView.findViewById<TextView>(R.id.tvStatusTitle)
        var tvUserName=itemView.findViewById<TextView>(R.id.tvUserName)
    }
}
