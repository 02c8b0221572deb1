/*
 * Binds AllArrivalFormModel entries to card rows that show the users text and a reformatted date,
 * and reports row taps by position to one listener. The owner must call setClickOnInterface before
 * any row can be tapped, since listener is lateinit and reading it unset throws. Each bind reads
 * the MODE_TYPE preference again through a new ModePrefManager and switches the card to dark
 * colours when it equals Constants.DARK_MODE.
 */
package com.fendalio.libtravel.activity.arrivalform.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.arrivalform.model.AllArrivalFormModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class ArrivalFormsAdapter(
    var context: Context,
    var arrivalFormList: ArrayList<AllArrivalFormModel>
) : RecyclerView.Adapter<ArrivalFormsAdapter.MyViewHolder>() {

    /**
     * Set only through setClickOnInterface and read on every row tap.
     */
    lateinit var listener: itemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.custom_all_arrival_forms, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return arrivalFormList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvUsers.text = arrivalFormList[position].users
        holder.itemView.setOnClickListener {
            // The lambda captures the position passed to this bind, and the listener receives it
            // as an index into arrivalFormList.
            listener.onClick(position)
        }

        // Only the text before the first space goes through Alert.returnChangeDateFormat. If the
        // conversion throws, tvTime shows that text as it came.
        val dateParts = arrivalFormList[position].dateTime.split(" ")
        // A dateTime with no space splits into a one-element list, so index 0 always exists and
        // holds the whole string. For "x y", only "x" is converted.
        try {
            holder.tvTime.text = Alert.returnChangeDateFormat(dateParts[0])
        } catch (e: Exception) {
            holder.tvTime.text = dateParts[0]
        }

        // A ModePrefManager is built on every bind, so a changed mode preference shows on rows
        // bound after the change.
        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE)) {
            holder.tvTime.setTextColor(context.getColor(R.color.colorWhite))
            holder.tvUsers.setTextColor(context.getColor(R.color.colorWhite))
            holder.cardView.setCardBackgroundColor(context.getColor(R.color.colorToolbarDark))
        }

    }

    /**
     * Must be called before the first tap, because onBindViewHolder's click lambda reads the
     * lateinit listener.
     */
    fun setClickOnInterface(listener: itemClickListener) {
        this.listener = listener
    }

    /**
     * Looks up the three views once when the holder is created, so binds only set text and
     * colours.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTime: TextView = itemView.findViewById(R.id.tvTime)
        var tvUsers: TextView = itemView.findViewById(R.id.tvUsers)
        var cardView: CardView = itemView.findViewById(R.id.ArrivalCardView)
    }

    // Create interface for click functionality on view holder
    interface itemClickListener {
        fun onClick(position: Int)
    }
}
