/*
 * Shows each notification as a card, with the title and message turned from HTML into plain text
 * and the time line showing only the reformatted date part of created_at. Taps on the whole row
 * and on the show-more label pass the row's position to the listener set through
 * setClickOnInterface. Text and card colours are picked on every bind from the mode value stored
 * in ModePrefManager, so a theme change shows up on rows as they are bound again.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.NotificationModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class NotificationAdapter(var context: Context, var notificationList: ArrayList<NotificationModel>) : RecyclerView.Adapter<NotificationAdapter.MyViewHolder>() {
    /**
     * Must be set through setClickOnInterface before any bound row is tapped; otherwise the click
     * handlers throw UninitializedPropertyAccessException.
     */
    lateinit var listener: itemClickListener
    /**
     * Shared by all rows and overwritten on each bind, so after binding it holds only the message
     * of the last row bound.
     */
    var messageString: String = ""
    lateinit var view: View

    /**
     * Looks up the five views once when the holder is created, so onBindViewHolder only fills them
     * in.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvTitle: TextView
        lateinit var tvTime: TextView
        lateinit var tvMessage: TextView
        lateinit var tvShowMore: TextView
        lateinit var cardView: CardView

        init {
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvTime = itemView.findViewById(R.id.tvTime)
            tvMessage = itemView.findViewById(R.id.tvMessage)
            tvShowMore = itemView.findViewById(R.id.tvShowMore)
            cardView = itemView.findViewById(R.id.cardView)
        }

    }

    fun setClickOnInterface(listener: itemClickListener) {
        this.listener = listener
    }

    interface itemClickListener {
        fun onClick(position: Int)
        fun onShowMoreClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Also stored in the view field, which therefore refers to the most recently inflated row.
        view = LayoutInflater.from(context).inflate(R.layout.custom_layout_notification, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return notificationList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Html.fromHtml with FROM_HTML_MODE_COMPACT needs API 24 (N), so older devices use the
        // one-argument overload; toString drops the styling spans, so "<b>Trip</b> ready" shows as
        // "Trip ready".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.tvTitle.text = Html.fromHtml(notificationList[position].title, Html.FROM_HTML_MODE_COMPACT).toString()
        } else {
            @Suppress("DEPRECATION")
            holder.tvTitle.text = Html.fromHtml(notificationList[position].title).toString()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            messageString = Html.fromHtml(notificationList[position].message, Html.FROM_HTML_MODE_COMPACT).toString()
        } else {
            @Suppress("DEPRECATION")
            messageString = Html.fromHtml(notificationList[position].message).toString()
        }
        holder.tvMessage.text = messageString

        // The position is captured when the row is bound, so if items are inserted or moved
        // without rebinding, the index passed to the listener can point to a different item.
        holder.itemView.setOnClickListener {
            listener.onClick(position)
        }
        holder.tvShowMore.setOnClickListener {
            listener.onShowMoreClick(position)
        }
        // Mode "0" is the light theme
        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
            holder.tvTitle.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
            holder.tvMessage.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
            holder.tvTime.setTextColor(context.resources.getColor(R.color.colorTextlightgrey))
            holder.tvShowMore.setTextColor(context.resources.getColor(R.color.colorTextlightgrey))
            holder.cardView.setCardBackgroundColor(context.resources.getColor(R.color.colorBackgroundLight));
        } else {
            // Any stored mode other than LIGHT_MODE, including a missing value, gets this
            // white-on-dark palette.
            holder.tvTitle.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.tvMessage.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.tvTime.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.tvShowMore.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.cardView.setCardBackgroundColor(context.resources.getColor(R.color.colorToolbarDark));
        }
        // Splits on a space so that only the first token is passed to
        // Alert.returnChangeDateFormat; a value with no space is passed whole.
        val dateListing = notificationList[position].created_at.split(" ")
        holder.tvTime.text = Alert.returnChangeDateFormat(dateListing[0])
    }
}
