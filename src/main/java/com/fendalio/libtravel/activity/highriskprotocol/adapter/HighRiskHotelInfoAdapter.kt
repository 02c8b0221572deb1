/*
 * Shows one row per FacilityPackageModel with its packageName and a check or uncheck icon chosen
 * by the model's isSelected flag. Tapping a row only reports the tapped index through
 * highRiskHotelInfoInterface and leaves the selection unchanged. The listener's owner must update
 * isSelected and rebind for the icon to change. setClickOnHighRiskInfoInterface must be called
 * before any row is tapped.
 */
package com.fendalio.libtravel.activity.highriskprotocol.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.FacilityPackageModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class HighRiskHotelInfoAdapter(
    var context: Context,
    var facilityPackageList: List<FacilityPackageModel>
) : RecyclerView.Adapter<HighRiskHotelInfoAdapter.HighRiskHotelInfoViewHolder>() {
    /**
     * lateinit: a tap before setClickOnHighRiskInfoInterface throws
     * UninitializedPropertyAccessException.
     */
    lateinit var hotelInfoInterfaceObj: highRiskHotelInfoInterface
    var modePrefManager: ModePrefManager? = null

    class HighRiskHotelInfoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var llCustomHotelPriceInfo: LinearLayout =
            itemView.findViewById(R.id.llCustomHotelPriceInfo)
        var ivCustomHotelPrice: ImageView =
            itemView.findViewById(R.id.ivCustomHotelPrice)
        var tvHotelPriceDesc: TextView =
            itemView.findViewById(R.id.tvHotelPriceDesc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HighRiskHotelInfoViewHolder {
        val view: View = LayoutInflater.from(context).inflate(
            R.layout.custom_high_risk_protocol_hotel_price_info,
            parent,
            false
        )
        return HighRiskHotelInfoViewHolder(view)
    }

    override fun getItemCount():Int= facilityPackageList.size

    override fun onBindViewHolder(holder: HighRiskHotelInfoViewHolder, position: Int) {
        // A new ModePrefManager is built on every bind. The text turns white only when the stored
        // mode equals DARK_MODE, and no other colour is set here.
        modePrefManager = ModePrefManager(context)
        if (modePrefManager!!.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE)) {
            holder.tvHotelPriceDesc.setTextColor(Color.WHITE)
        }
        // The icon is read from the model each time a row is bound. To move the check mark, the
        // model's isSelected must be changed and the row bound again.
        if (facilityPackageList[position].isSelected) {
            holder.ivCustomHotelPrice.setImageDrawable(context.resources.getDrawable(R.drawable.ic_check))
        } else {
            holder.ivCustomHotelPrice.setImageDrawable(context.resources.getDrawable(R.drawable.ic_uncheck))
        }
        holder.tvHotelPriceDesc.text = facilityPackageList[position].packageName
        // The lambda keeps the position from this bind, so the index sent is the one the row had
        // when it was last bound.
        holder.llCustomHotelPriceInfo.setOnClickListener {
            hotelInfoInterfaceObj.chooseHotelPrice(position)

        }
    }

    public fun setClickOnHighRiskInfoInterface(infoInterfaceObj: highRiskHotelInfoInterface) {
        this.hotelInfoInterfaceObj = infoInterfaceObj
    }

    public interface highRiskHotelInfoInterface{
        fun chooseHotelPrice(position: Int)
    }

}
