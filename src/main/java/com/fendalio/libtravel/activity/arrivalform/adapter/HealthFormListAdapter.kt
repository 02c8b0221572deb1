/*
 * Shows a list of health screening entries as cards, each with pain level, level of consciousness,
 * lung sound and bowel sound values beside their titles. RecyclerView inflates
 * custom_health_form_list for each holder, and onBindViewHolder fills it from healthFormList,
 * tints the card by the stored display mode and applies the shared font to the four titles. Card
 * taps are passed out by list position through healthFormInterface, so the host must register a
 * listener with setClickOnHealthFormAdapter before any card is tapped.
 */
package com.fendalio.libtravel.activity.arrivalform.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.arrivalform.model.HealthFormScreeningModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class HealthFormListAdapter(
    var context: Context,
    var healthFormList: ArrayList<HealthFormScreeningModel>
) : RecyclerView.Adapter<HealthFormListAdapter.HealthFormListViewHolder>() {

    /**
     * Set only through setClickOnHealthFormAdapter; because it is lateinit, a card tap before that
     * call throws UninitializedPropertyAccessException.
     */
    lateinit var healthFormInterfaceObj: healthFormInterface
    var modePrefManager: ModePrefManager? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HealthFormListViewHolder {
        val v =
            LayoutInflater.from(context)
                .inflate(R.layout.custom_health_form_list, parent, false)

        return HealthFormListViewHolder(v)
    }

    override fun getItemCount(): Int {
        return healthFormList.size
    }

    override fun onBindViewHolder(holder: HealthFormListViewHolder, position: Int) {

        // The mode is read again on every bind, so a change to the stored mode shows on cards as
        // they are rebound; any value other than Constants.DARK_MODE gives the colorAccent
        // background.
        modePrefManager = ModePrefManager(context)
        if (modePrefManager!!.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE)) {
            holder.cardCustomHealthForm.setCardBackgroundColor(context.resources.getColor(R.color.colorToolbarDark))
        } else {
            holder.cardCustomHealthForm.setCardBackgroundColor(context.resources.getColor(R.color.colorAccent))

        }

        holder.cardCustomHealthForm.setOnClickListener {

        }

        holder.tvCustomPainLevelValue.text = healthFormList[position].painLevel
        holder.tvCustomLevelOfConsciousValue.text = healthFormList[position].consciousLevel
        holder.tvCustomLungSoundValue.text = healthFormList[position].lungSound
        holder.tvCustomPainLevelValue.text = healthFormList[position].painLevel
        holder.tvCustomBowelSoundValue.text = healthFormList[position].bowelSound

        // Only the four title views get the font from Alert; the value views keep the font from
        // the layout.
        Alert.setTextViewFonts(
            context, holder.tvCustomPainLevelTitle
        )
        Alert.setTextViewFonts(
            context, holder.tvCustomLevelOfConsciousTitle
        )
        Alert.setTextViewFonts(
            context, holder.tvCustomLungSoundTitle
        )
        Alert.setTextViewFonts(
            context, holder.tvCustomBowelSoundTitle
        )


        // The index passed is the position given to this bind, so it matches an entry of
        // healthFormList only while the list is unchanged since that bind.
        holder.cardCustomHealthForm.setOnClickListener {
            healthFormInterfaceObj.clickOnHealthFormItem(position)
        }
    }


    fun setClickOnHealthFormAdapter(interfaceObj: healthFormInterface) {
        healthFormInterfaceObj = interfaceObj
    }

    /**
     * Each view is looked up once when the holder is created, and later binds reuse these
     * references.
     */
    class HealthFormListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvCustomPainLevelTitle: TextView = itemView.findViewById(R.id.tvCustomPainLevelTitle)
        var tvCustomPainLevelValue: TextView = itemView.findViewById(R.id.tvCustomPainLevelValue)
        var tvCustomLevelOfConsciousTitle: TextView = itemView.findViewById(R.id.tvCustomLevelOfConsciousTitle)
        var tvCustomLevelOfConsciousValue: TextView = itemView.findViewById(R.id.tvCustomLevelOfConsciousValue)
        var tvCustomLungSoundTitle: TextView = itemView.findViewById(R.id.tvCustomLungSoundTitle)
        var tvCustomLungSoundValue: TextView = itemView.findViewById(R.id.tvCustomLungSoundValue)
        var tvCustomBowelSoundTitle: TextView = itemView.findViewById(R.id.tvCustomBowelSoundTitle)
        var tvCustomBowelSoundValue: TextView = itemView.findViewById(R.id.tvCustomBowelSoundValue)
        var cardCustomHealthForm: CardView = itemView.findViewById(R.id.cardCustomHealthForm)
    }


    /**
     * Implemented by the host screen to react to a tapped card by its index in healthFormList.
     */
    interface healthFormInterface {
        fun clickOnHealthFormItem(position: Int)
    }
}
