/*
 * Shows a passport-number field for every child on an immigration form, without the locking or
 * collapsing used in the arrival form. Each holder registers one TextWatcher when it is created.
 * The watcher copies the field's text into the model at the holder's current adapterPosition. This
 * way the caller's list always holds what was typed. Binding sets the hint from the child's name
 * and puts the stored number back into the reused field.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.ChildArrivalFormModel

import java.util.ArrayList

class ChildImmigrationAdapter(private var childArrivalFormList: ArrayList<ChildArrivalFormModel>, var context: Context) :
    RecyclerView.Adapter<ChildImmigrationAdapter.MyViewHolder>() {
    var view: View? = null

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var etChildPassportNumber: EditText

        init {
            etChildPassportNumber = itemView.findViewById(R.id.etChildPassportNumber)
            etChildPassportNumber.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                }

                // Keep the typed passport number in the model of this row
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                    // Either branch stores the field's full current text, so clearing the field
                    // leaves empty text in the model rather than the old number.
                    if (charSequence.toString() == "") {
                        childArrivalFormList[adapterPosition].child_passport_number =
                            etChildPassportNumber.text.toString()
                    } else {
                        childArrivalFormList[adapterPosition].child_passport_number =
                            etChildPassportNumber.text.toString()
                    }
                }

                override fun afterTextChanged(editable: Editable) {
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        view = LayoutInflater.from(context).inflate(R.layout.custom_layout_child_immigration_form, parent, false)
        return MyViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Builds the hint by joining the child's name directly to the resource string, so each
        // field names whose passport it asks for.
        holder.etChildPassportNumber.hint =
            childArrivalFormList[position].child_name + context.getString(R.string.users_passport_number)
        // Refills the reused field from the model, so a scrolled-back row shows its own child's
        // number and not the last one typed into that holder.
        holder.etChildPassportNumber.setText(childArrivalFormList[position].child_passport_number)

        holder.etChildPassportNumber.setHintTextColor(context.resources.getColor(R.color.colorTextBlackLight))
        holder.etChildPassportNumber.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
    }

    /**
     * Each list entry gets one visible row, because nothing here hides children.
     */
    override fun getItemCount(): Int {
       return childArrivalFormList.size
    }
}
