package com.fendalio.libtravel.homebased.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.fendalio.libtravel.R
import com.fendalio.libtravel.homebased.model.HomeBasedInstructModel
import com.fendalio.libtravel.utils.ModePrefManager

import java.util.ArrayList

class HomeBasedInstructionAdapter constructor(
    var context: Context,
    var homeBasedIntructList: ArrayList<HomeBasedInstructModel>
) :
    RecyclerView.Adapter<HomeBasedInstructionAdapter.HomeBasedInstructionViewHolder>() {
    /**
     * Calling this before setClickOnHomebasedIntructMain throws
     * UninitializedPropertyAccessException when an option is tapped.
     */
    lateinit var interfaceObj: homeBasedIntructInterface
    var modePrefManager: ModePrefManager? = null
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HomeBasedInstructionViewHolder {
        val view: View = LayoutInflater.from(
            context
        ).inflate(R.layout.custom_home_quarantine_instruct_ques, parent, false)
        return HomeBasedInstructionViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return homeBasedIntructList.size
    }

    override fun onBindViewHolder(
        holder: HomeBasedInstructionViewHolder,
        position: Int
    ) {
        modePrefManager= ModePrefManager(context)
        holder.rvCustomHomeQuarantineOptions.layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // The question number counts from one, so position 0 with question "Fever?" shows
        // "Question 1: Fever?".
        holder.tvCustomHomeQuarantineQues.text =
            "Question " + (position + 1) + ": " + homeBasedIntructList[position].question

        // Questions with options show only the grid. Questions with an empty option list show only
        // the text field.
        if (homeBasedIntructList[position].questionOptionList.size > 0) {
            holder.etCustomHomeQuarantineValue.visibility= View.GONE
            holder.rvCustomHomeQuarantineOptions.visibility = View.VISIBLE
        } else {
            holder.rvCustomHomeQuarantineOptions.visibility = View.GONE
            holder.etCustomHomeQuarantineValue.visibility= View.VISIBLE
        }
        holder.etCustomHomeQuarantineValue.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Fires on every keystroke, so the model's answer always matches the field's current
            // text, not only the text at focus loss.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
              homeBasedIntructList[position].answer=s.toString()
            }

        })
        // The watcher is already attached when this runs, so setting the stored answer also
        // triggers onTextChanged, which writes the same value back into the model.
        holder.etCustomHomeQuarantineValue.setText(
            homeBasedIntructList
            [position].answer
        )

        // A fresh options adapter is built on each bind over the model's own option list. Changes
        // made to that list's isSelected flags therefore show up when this question is bound
        // again.
        val optionsAdapter = HomeBasedInstructOptionsAdapter(context,homeBasedIntructList[position].questionOptionList)
        holder.rvCustomHomeQuarantineOptions.adapter =           optionsAdapter
        optionsAdapter.setClickOnHomeBasedIntructInterface(object : HomeBasedInstructOptionsAdapter.homeBasedIntructInterface{
            override fun chooseInstructOption(pos: Int) {

                // position is the outer question index and pos is the option index, so tapping the
                // second option of the third question reports (2, 1).
                interfaceObj.passSelectedOptionValue(position, pos)
            }

        })
    }

    fun setClickOnHomebasedIntructMain(listener: homeBasedIntructInterface) {
        interfaceObj = listener
    }

    interface homeBasedIntructInterface {
        /**
         * parentPos is the question index in this adapter; position is the option index within
         * that question.
         */
        fun passSelectedOptionValue(
            parentPos: Int,
            position: Int
        )
    }

    /**
     * Giving each position its own view type means RecyclerView only reuses a holder for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class HomeBasedInstructionViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tvCustomHomeQuarantineQues = itemView.findViewById<TextView>(R.id.tvCustomHomeQuarantineQues)
        var etCustomHomeQuarantineValue = itemView.findViewById<EditText>(R.id.etCustomHomeQuarantineValue)
        var rvCustomHomeQuarantineOptions = itemView.findViewById<RecyclerView>(R.id.rvCustomHomeQuarantineOptions)
    }
}
