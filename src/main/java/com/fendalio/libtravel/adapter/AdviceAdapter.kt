/*
 * Lists AdviceModel entries as cards from custom_layout_advice, rendering each advice text as HTML
 * and its created_at stamp as a reformatted date plus time. onBindViewHolder fills the row,
 * attaches a tap handler that calls itemClickListener.onClick, and colours the card and text from
 * the stored display mode preference. setClickOnInterface must run before any row tap, because
 * listener is an unset lateinit until then.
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
import com.fendalio.libtravel.model.AdviceModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class AdviceAdapter(var context: Context, var adviceList: ArrayList<AdviceModel>) :
    RecyclerView.Adapter<AdviceAdapter.MyViewHolder>() {

    /**
     * Holds only the latest inflated row and is overwritten on each onCreateViewHolder call.
     */
    lateinit var view: View
    lateinit var listener: itemClickListener

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvAdvice: TextView
        var tvTime: TextView
        var cardView: CardView

        init {
            tvAdvice = itemView.findViewById(R.id.tvAdvice)
            tvTime = itemView.findViewById(R.id.tvTime)
            cardView = itemView.findViewById(R.id.cardView)
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        view = LayoutInflater.from(context).inflate(R.layout.custom_layout_advice, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return adviceList.size
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Html.fromHtml parses the advice string as HTML markup, so tags show as styling rather
        // than as literal text.
        holder.tvAdvice.text = Html.fromHtml(adviceList.get(position).advice)
        holder.itemView.setOnClickListener {
            // Reports the position passed to this bind, not holder.adapterPosition.
            listener.onClick(position)
        }
        // created_at is split on spaces. For a value "A B" the list is [A, B], and tvTime shows
        // Alert.returnChangeDateFormat(A) followed by " B". With no space the list has one
        // element, and tvTime is not written in this call.
        val list = adviceList.get(position).created_at.split(" ")
        if(list.size>1){
            holder.tvTime.text = Alert.returnChangeDateFormat(list.get(0)) + " "+ list.get(1)
        }
        // The preference is read anew on every bind. Any MODE_TYPE value other than
        // Constants.LIGHT_MODE gets the dark colours.
        if(ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            holder.cardView.setCardBackgroundColor(context.resources.getColor(R.color.colorBackgroundLight))
            holder.tvAdvice.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
            holder.tvTime.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
        }else{
            holder.cardView.setCardBackgroundColor(context.resources.getColor(R.color.colorToolbarDark))
            holder.tvAdvice.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.tvTime.setTextColor(context.resources.getColor(R.color.colorWhite))
        }
    }

    fun setClickOnInterface(listener: itemClickListener) {
        this.listener = listener
    }

    interface itemClickListener {
        fun onClick(position: Int)
    }


}
