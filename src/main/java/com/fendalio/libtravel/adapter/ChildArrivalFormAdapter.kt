/*
 * Shows one passport-number field for each child in an arrival form and writes edits straight into
 * the caller's model list. Each holder attaches its TextWatcher once, when it is created. The
 * watcher looks up adapterPosition on each change, so a reused holder writes to the row it
 * currently shows. Binding locks fields already marked as filled, builds the hint from the child's
 * name and restores the stored number. It also collapses unselected children to zero height, so
 * only selected children show while the list still holds everyone.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.ChildArrivalFormModel

import java.util.ArrayList

class ChildArrivalFormAdapter(private var childArrivalFormList: ArrayList<ChildArrivalFormModel>, var context: Context) :
    RecyclerView.Adapter<ChildArrivalFormAdapter.MyViewHolder>() {
    var view: View? = null

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var etChildPassportNumber: EditText
        var llMain: LinearLayout

        init {
            etChildPassportNumber = itemView.findViewById(R.id.etChildPassportNumber)
            llMain = itemView.findViewById(R.id.llMain)
            etChildPassportNumber.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                }

                // Keep the typed passport number in the model of this row
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                    // Uses adapterPosition and not the position captured at bind time, because
                    // holders are reused for other rows as the list scrolls.
                    childArrivalFormList[adapterPosition].child_passport_number =
                        etChildPassportNumber.text.toString()
                }

                override fun afterTextChanged(editable: Editable) {
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        view = LayoutInflater.from(context).inflate(R.layout.custom_layout_child_arrival_form, parent, false)
        return MyViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Both branches set isEnabled, so a reused holder does not keep the locked or unlocked
        // state from an earlier row.
        if (childArrivalFormList[position].isPassportNumberFilled) {
            holder.etChildPassportNumber.isEnabled = false
        } else {
            holder.etChildPassportNumber.isEnabled = true
        }
        // Joins the name directly to the resource text with no separator. A name "Sam" gives "Sam"
        // followed right away by that string.
        holder.etChildPassportNumber.hint =
            childArrivalFormList[position].child_name + context.getString(R.string.users_passport_number)
        // Restores the number kept in the model, since the reused EditText may still show another
        // child's entry.
        holder.etChildPassportNumber.setText(childArrivalFormList[position].child_passport_number)

        holder.etChildPassportNumber.setHintTextColor(context.resources.getColor(R.color.colorTextBlackLight))
        holder.etChildPassportNumber.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))

        // Rows of children that are not selected are collapsed
        if (childArrivalFormList[position].isSelected) {
            // Changes the existing layout params in both directions, so a row collapsed earlier
            // grows back when its child is selected again.
            holder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            // A zero-height row stays in the adapter and in getItemCount, so positions still match
            // the list indices.
            holder.itemView.layoutParams.height = 0
        }
    }

    override fun getItemCount(): Int {
       return childArrivalFormList.size
    }
}
