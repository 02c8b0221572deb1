/*
 * Shows one row per Covid19PaymentInfoModel with the user's name and the amount. Rows whose amount
 * is "0" are collapsed to zero height, so they take no space in the list. When the stored mode
 * preference equals DARK_MODE, both texts are drawn white. The list is read by index on every
 * bind, so changes to usersList only appear once the adapter is notified.
 */
package com.fendalio.libtravel.payment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.payment.Covid19PaymentInfoModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

/**
 * Both constructor values are public vars; the context is used for inflating rows, reading
 * resources and building a ModePrefManager on each bind.
 */
class Covid19TestPaymentAdapter(var context: Context, var usersList: ArrayList<Covid19PaymentInfoModel>) :
    RecyclerView.Adapter<Covid19TestPaymentAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvUserName: TextView = itemView.findViewById(R.id.tvUsers)
        var tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.custom_layout_users_to_be_subscribed, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return usersList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvUserName.text = usersList[position].userName

        // The test is on the text, not the number: " 0 " trims to "0" and hides the row, but
        // "0.00" or "00" is shown with a price.
        if (usersList[position].amount.trim().equals("0", true)) {
            holder.tvAmount.text = "N/A"
            // Height is set in both branches because holders are recycled; a holder collapsed for
            // a "0" row must get WRAP_CONTENT back when it is reused for a priced row.
            holder.itemView.layoutParams.height = 0
        } else {
            holder.tvAmount.text = "US $" + usersList[position].amount
            holder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // The preference is read again on every bind, so a mode change affects rows bound after
        // it.
        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE)) {
            holder.tvAmount.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.tvUserName.setTextColor(context.resources.getColor(R.color.colorWhite))
        }
    }
}
