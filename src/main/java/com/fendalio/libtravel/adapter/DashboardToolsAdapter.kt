/*
 * Shows dashboard tool tiles, each loading an icon and a background image with Glide and showing a
 * title and a header text. When a referral code is stored in preferences, every tile except the
 * one at position 2 shows the rivDisable overlay and ignores taps; with no code stored, all tiles
 * are clickable. Taps go to the itemClickListener set through setClickOnInterface, which must be
 * set before any tile is tapped.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.DashboardToolsModel
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

import java.util.ArrayList

class DashboardToolsAdapter(
    var context: Context,
    var dashboardList: ArrayList<DashboardToolsModel>
) : RecyclerView.Adapter<DashboardToolsAdapter.MyViewHolder>() {
    lateinit var listener: itemClickListener
    var prefManager: PrefManager? = null

    fun setClickOnInterface(listener: itemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.custom_layout_dashboard_tool, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dashboardList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        prefManager = PrefManager(context)

        // For example, with a referral code stored, positions 0, 1 and 3 get the overlay and no
        // click, while position 2 stays clickable; a null or empty code sends every position to
        // the else branch.
        if (prefManager?.getPreferenceData(SharedPreferencesKey.REFERRAL_CODE).isNullOrEmpty().not() && position != 2) {
            holder.rivDisable.visibility = View.VISIBLE
            // A recycled tile drops the listener it had at a clickable position.
            holder.itemView.setOnClickListener(null)
        } else {
            holder.itemView.setOnClickListener {
                listener.onClick(position)
            }
            holder.rivDisable.visibility = View.GONE
        }

        // Glide loads into the cached views, so binding a recycled tile starts new loads for its
        // new item's icon and background.
        Glide.with(context).load(dashboardList[position].icon).into(holder.ivImage)
        Glide.with(context).load(dashboardList[position].background_image)
            .into(holder.ivBackgroundImage)
        holder.tvText.text = dashboardList[position].icon_text
        holder.tvHeaderText.text = dashboardList[position].icon_header_text
    }

    interface itemClickListener {
        fun onClick(position: Int)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage = itemView.findViewById<ImageView>(R.id.ivImage)
        var ivBackgroundImage = itemView.findViewById<RoundedImageView>(R.id.ivBackgroundImage)
        var rivDisable = itemView.findViewById<RoundedImageView>(R.id.rivDisable)
        var tvText = itemView.findViewById<TextView>(R.id.tvText)
        var tvHeaderText = itemView.findViewById<TextView>(R.id.tvHeaderText)
    }
}
