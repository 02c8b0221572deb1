/*
 * Shows answer options as cards and colours each one by its selection flag and the display mode
 * saved in preferences. Taps on an answer go to a listener registered through
 * setListenerOnAccessHealthAnswer, which receives the row index. The adapter never changes
 * isSelected itself. The list's owner has to update the flags and refresh the adapter before the
 * new colours appear.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.OptionsModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class AccessHealthAnswerAdapter(
    var context: Context,
    var optionsModelArrayList: ArrayList<OptionsModel>
) : RecyclerView.Adapter<AccessHealthAnswerAdapter.MyCovidHolder>(){

    /**
     * Stays null until setListenerOnAccessHealthAnswer is called. The click handler dereferences
     * it with !!, so a tap before registration throws.
     */
    var answerInterface:covidAnswerInterface?=null
    inner class MyCovidHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvAnswers: TextView=itemView.findViewById(R.id.tvAnswers)
        var cardView: CardView=itemView.findViewById(R.id.cardView)


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyCovidHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.custom_covid_answer, parent, false)
        return MyCovidHolder(view)
    }

    /**
     * The mode is read from preferences again on every bind, so a mode change shows up the next
     * time each row is rebound.
     */
    override fun onBindViewHolder(holder: MyCovidHolder, position: Int) {
        holder.tvAnswers.text=optionsModelArrayList[position].answers
        // The comparison is case-sensitive. Any stored value other than Constants.LIGHT_MODE takes
        // the second branch.
        if(ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE,false)){
            if (optionsModelArrayList[position].isSelected){
                holder.cardView.setCardBackgroundColor(context.resources.getColor(R.color.colorSubmitDark))
                holder.tvAnswers.setTextColor(context.resources.getColor(R.color.colorWhite))
            }else{
                holder.cardView.setCardBackgroundColor(context.resources.getColor(R.color.colorBackgroundLight))
                holder.tvAnswers.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
            }
        }else{
            if (optionsModelArrayList[position].isSelected){
                holder.cardView.setCardBackgroundColor(context.resources.getColor(R.color.coloryellow))
                // Bold is set here, and the unselected case below resets the typeface to normal,
                // because a recycled holder keeps whatever style it had from an earlier row.
                holder.tvAnswers.setTypeface(holder.tvAnswers.typeface, Typeface.BOLD)
                holder.tvAnswers.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
            }else{
                holder.tvAnswers.setTypeface(Typeface.create(holder.tvAnswers.typeface, Typeface.NORMAL))
                holder.cardView.setCardBackgroundColor(context.resources.getColor(R.color.colorWhite))
                holder.tvAnswers.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
            }
        }

        // The lambda captures the position the row had when it was bound, and that index is what
        // the listener receives.
        holder.tvAnswers.setOnClickListener {
            answerInterface!!.selectAccessHealthAnswer(position)
        }

    }

    override fun getItemCount(): Int {
        return optionsModelArrayList.size
    }

    interface covidAnswerInterface{
        fun selectAccessHealthAnswer(position: Int)
    }
    /**
     * Replaces any listener set earlier. Only one listener is held at a time.
     */
    fun setListenerOnAccessHealthAnswer(listenerOnCovid19Answer: covidAnswerInterface){
        this.answerInterface=listenerOnCovid19Answer
    }
}
