/*
 * Shows the answer options of one question as rows, each with a check icon and the option text.
 * The icon comes from the model's isSelected flag on each bind, and the adapter never changes that
 * flag itself. A tap only reports the row index through the callback set with
 * setClickOnHomeBasedIntructInterface. The icon therefore changes only after the callback's owner
 * updates the list entry and the row is bound again.
 */
package com.fendalio.libtravel.homebased.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.homebased.model.HomeBasedQuesSubQuesModel

import java.util.ArrayList

class HomeBasedInstructOptionsAdapter constructor(
    var context: Context,
    var quarantineQuesSubQuesList: ArrayList<HomeBasedQuesSubQuesModel>
) :
    RecyclerView.Adapter<HomeBasedInstructOptionsAdapter.HomeBasedInstructOptionsViewHolder>(){
    /**
     * Stays null until setClickOnHomeBasedIntructInterface is called, so taps before then do
     * nothing because of the safe call.
     */
    var instructionIntefaceObj: homeBasedIntructInterface? = null
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HomeBasedInstructOptionsViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.custom_home_quarantine_instruct_ques_options, parent, false)
        return HomeBasedInstructOptionsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return quarantineQuesSubQuesList.size
    }

    override fun onBindViewHolder(
        holder: HomeBasedInstructOptionsViewHolder,
        position: Int
    ) {

        // The drawable is chosen again on every bind, so a recycled row never keeps the previous
        // item's check state.
        if (quarantineQuesSubQuesList[position].isSelected) {
            holder.ivCheckUnCheckQues.setImageDrawable(context.resources.getDrawable(R.drawable.ic_check))
        } else {
            holder.ivCheckUnCheckQues.setImageDrawable(context.resources.getDrawable(R.drawable.ic_uncheck))
        }
        holder.llCustomSunQuarantineQues.setOnClickListener {
            // Sends the position captured when the row was bound, which is this option's index
            // within its question's option list.
            instructionIntefaceObj?.chooseInstructOption(position)
        }
        holder.tvSubQues.text=quarantineQuesSubQuesList[position].question
    }



    fun setClickOnHomeBasedIntructInterface(anInterfaceObj: homeBasedIntructInterface) {
        this.instructionIntefaceObj = anInterfaceObj
    }
    class HomeBasedInstructOptionsViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * These lookups run once per inflated row, and each bind reuses them.
         */
        var llCustomSunQuarantineQues = itemView.findViewById<LinearLayout>(R.id.llCustomSunQuarantineQues)
        var ivCheckUnCheckQues = itemView.findViewById<ImageView>(R.id.ivCheckUnCheckQues)
        var tvSubQues = itemView.findViewById<TextView>(R.id.tvSubQues)
    }
    interface homeBasedIntructInterface{
        fun chooseInstructOption(position: Int)
    }
}
