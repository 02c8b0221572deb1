/*
 * Lists report entries as cards, each showing a question and its answer, tinted by the display
 * mode stored in preferences. onCreateViewHolder inflates the card layout, MyViewHolder looks up
 * its three views once, and onBindViewHolder fills the text, attaches the tap handler and applies
 * light or dark colors. Taps are forwarded as positions to the itemClickListener registered
 * through setClickOnInterface, which must run before any row is tapped because listener is
 * lateinit.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.ReportModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class ReportsAdapter(
    var context: Context,
    var reportList: ArrayList<ReportModel>
) :
    RecyclerView.Adapter<ReportsAdapter.MyViewHolder>() {
    /**
     * Assigned only by setClickOnInterface; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener : itemClickListener
    /**
     * Overwritten on every onCreateViewHolder call, so it only ever refers to the most recently
     * inflated row.
     */
    lateinit var view: View

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvQuestion: TextView = itemView.findViewById(R.id.tvQuestion)
        var tvAnswer: TextView = itemView.findViewById(R.id.tvAnswer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
    }

    interface itemClickListener{
        fun onClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        //here we will call our custom_layout xml file
        view = LayoutInflater.from(context).inflate(R.layout.custom_layout_reports, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        //here we will return the size of the list
        return this.reportList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvQuestion.text = "Question: "+this.reportList[position].question
        // A non-empty submitted_option wins and subjective_answer is the fallback; e.g.
        // submitted_option "B" shows "Answer: B" with the label rendered bold by Html.fromHtml.
        if (this.reportList[position].submitted_option.isNotEmpty()){
            holder.tvAnswer.text = Html.fromHtml("<b>Answer:</b> " +"${reportList[position].submitted_option}")
        }else{
            holder.tvAnswer.text = Html.fromHtml("<b>Answer:</b> " +"${reportList[position].subjective_answer}")
        }
        // Each bind replaces the recycled row's previous handler, and the handler reports the
        // position this row was bound at.
        holder.itemView.setOnClickListener {
           listener.onClick(position)
        }


        /**
         * mode_type
         * 0. Background light
         * otherwise. Dark
         * **/
        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)){
            // Both branches set all three colors, because a recycled row would otherwise keep the
            // colors from its last bind; the preference is read again for every bound row.
            holder.cardView.setCardBackgroundColor(context.resources.getColor(R.color.colorWhite))
            holder.tvQuestion.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
            holder.tvAnswer.setTextColor(context.resources.getColor(R.color.colorTextlightgrey))
        }else{
            holder.cardView.setCardBackgroundColor(context.resources.getColor(R.color.colorToolbarDark))
            holder.tvQuestion.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.tvAnswer.setTextColor(context.resources.getColor(R.color.colorWhite))
        }
    }

    /**
     * The last listener registered replaces any earlier one and serves every row.
     */
    fun setClickOnInterface(listener : itemClickListener){
        this.listener = listener
    }
}
