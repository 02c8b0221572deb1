/*
 * Shows children from childList as selectable rows, each with a name and a check icon tinted by
 * the model's isSelected flag. onBindViewHolder sets the tint and the name, sets a white name
 * colour in dark mode, and forwards row taps by position to itemClickListener. The adapter never
 * changes isSelected itself, so the host registered through setClickOnInterface must update the
 * model and request a rebind to show the new tint.
 */
package com.fendalio.libtravel.activity.arrivalform.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.ChildArrivalFormModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class SelectChildAdapter(
    var context: Context,
    var childList: ArrayList<ChildArrivalFormModel>
) : RecyclerView.Adapter<SelectChildAdapter.SelectChildViewHolder>() {

    /**
     * Because this is lateinit, a row tap before setClickOnInterface is called throws
     * UninitializedPropertyAccessException.
     */
    lateinit var childListener: itemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectChildViewHolder {

        val v =
            LayoutInflater.from(context)
                .inflate(R.layout.custom_layout_select_child, parent, false)

        return SelectChildViewHolder(v)
    }

    override fun getItemCount(): Int {
        return childList.size
    }

    override fun onBindViewHolder(holder: SelectChildViewHolder, position: Int) {

        // Selected rows get colorTextlightgrey on the check icon and unselected rows get
        // colorWhite; both branches set a tint, so a recycled holder never keeps the previous
        // row's colour.
        if (childList[position].isSelected) {
            holder.ivCheck.setColorFilter(context.resources.getColor(R.color.colorTextlightgrey))

        } else {
            holder.ivCheck.setColorFilter(context.resources.getColor(R.color.colorWhite))
        }

        holder.tvChildName.text = childList[position].child_name
        holder.itemView.setOnClickListener {
            childListener.onCheckUncheck(position)
        }

        // Only dark mode changes the name colour; in any other mode the layout's text colour is
        // kept.
        val modePrefManager = ModePrefManager(context)
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == (Constants.DARK_MODE)) {
            holder.tvChildName.setTextColor(context.resources.getColor(R.color.colorWhite))
        }

    }

    fun setClickOnInterface(listener: itemClickListener) {
        childListener = listener
    }


    class SelectChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivCheck: ImageView = itemView.findViewById(R.id.ivCheck)
        var tvChildName: TextView = itemView.findViewById(R.id.tvChildName)

    }

    interface itemClickListener {
        fun onCheckUncheck(position: Int)

    }
}
