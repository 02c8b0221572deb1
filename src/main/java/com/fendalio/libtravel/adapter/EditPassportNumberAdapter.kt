/*
 * Shows one editable row per EditPassportNumberModel and writes each edit straight back into that
 * model, so the caller's list always holds the current numbers. Each bind detaches the row's
 * previous TextWatcher, sets the text, then attaches a new watcher tied to the current position.
 * Rows whose model reports no passport number are kept but given zero height, so getItemCount
 * still counts them.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.EditPassportNumberModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class EditPassportNumberAdapter(
    var context: Context,
    var childPassportNumberList: ArrayList<EditPassportNumberModel>
) :
    RecyclerView.Adapter<EditPassportNumberAdapter.MyViewHolder>() {


    /**
     * attachToRoot is false because the RecyclerView attaches the row itself, while the parent
     * still supplies layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):MyViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.custom_layout_edit_passport_number, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return childPassportNumberList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The title is the model's userName followed by the fixed suffix "'s passport number".
        holder.tvUserName.text = childPassportNumberList[position].userName + "'s passport number"
        // A recycled row drops the watcher of the position it showed before, so setting the text
        // below writes into no other row's model.
        holder.etEditPassportNumber.removeTextChangedListener(holder.watcher)
        holder.etEditPassportNumber.text = childPassportNumberList[position].passportNumber

        // Rows without a passport number are collapsed
        if (childPassportNumberList[position].isPassportNumberAvailable) {
            // Both branches are needed because holders are reused: without resetting to
            // WRAP_CONTENT, a row recycled from a collapsed one would stay at zero height.
            holder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            holder.itemView.layoutParams.height = 0
        }

        // The watcher captures the position from this bind, and every keystroke overwrites that
        // model's passportNumber with the whole current text.
        holder.watcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                childPassportNumberList[position].passportNumber = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        }
        holder.etEditPassportNumber.addTextChangedListener(holder.watcher)

        // The preference is read again on each bind, and the title color changes only when the
        // stored mode equals DARK_MODE.
        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE)) {
            holder.tvUserName.setTextColor(context.resources.getColor(R.color.colorWhite))
        }
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvUserName = itemView.findViewById<TextView>(R.id.tvTitle)
        var etEditPassportNumber = itemView.findViewById<TextView>(R.id.etEditPassportNumber)
        /**
         * Holds the watcher attached by the last bind so the next bind can detach it; it is null
         * until the first bind.
         */
        var watcher: TextWatcher? = null

    }
}
