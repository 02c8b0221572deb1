/*
 * Shows one row per FacilityModel with its facilityName, plus a nested list that
 * HighRiskHotelInfoAdapter builds over that facility's facilityPackage. A tap in any nested list
 * clears isSelected on every package of every facility and sets it on the tapped package. The pair
 * (facility index, package index) then goes to the optional highRiskProtocolInterface. The whole
 * outer list then redraws, so at most one package shows as checked. The selection lives only in
 * the shared model objects, which are changed in place.
 */
package com.fendalio.libtravel.activity.highriskprotocol.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.FacilityModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class HighRiskProtocolAdapter(
    var context: Context,
    var facilitiesModelList: ArrayList<FacilityModel>
) :
    RecyclerView.Adapter<HighRiskProtocolAdapter.HighRiskProtocolViewHolder>() {
    /**
     * Nullable. If passHighRiskValues was never called, a tap still changes the selection but
     * nothing is reported.
     */
    var protocolInterfaceObj: highRiskProtocolInterface? = null
    var modePrefManager: ModePrefManager? = null

    public interface highRiskProtocolInterface{
        fun passHotelValues(mainItem: Int, subItem: Int)
    }


    class HighRiskProtocolViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tvCustomHotelName: TextView = itemView.findViewById(R.id.tvCustomHotelName)
        var rvHotelsPriceInfo: RecyclerView = itemView.findViewById(R.id.rvHotelsPriceInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HighRiskProtocolViewHolder {
        val view: View = LayoutInflater.from(context).inflate(
            R.layout.custom_high_risk_protocol,
            parent,
            false
        )
        return HighRiskProtocolViewHolder(view)
    }

    override fun getItemCount(): Int {
        return facilitiesModelList.size
    }

    override fun onBindViewHolder(holder: HighRiskProtocolViewHolder, position: Int) {
        modePrefManager = ModePrefManager(context)
        if (modePrefManager!!.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE)) {
            holder.tvCustomHotelName.setTextColor(Color.WHITE)
        }
        holder.tvCustomHotelName.text = facilitiesModelList[position].facilityName

        // Each bind replaces the layout manager and the child adapter, so a recycled row never
        // keeps the nested state of its previous facility.
        holder.rvHotelsPriceInfo.layoutManager =
            LinearLayoutManager(context)
        // facilityPackage must be non-null for every facility, or the bind and the clearing loop
        // throw NullPointerException.
        val hotelInfoAdapter = HighRiskHotelInfoAdapter(context, facilitiesModelList[position].facilityPackage!!)
        holder.rvHotelsPriceInfo.adapter = hotelInfoAdapter
        hotelInfoAdapter.setClickOnHighRiskInfoInterface(object : HighRiskHotelInfoAdapter.highRiskHotelInfoInterface{
            override fun chooseHotelPrice(pos: Int) {
                // Only one package may be selected across all facilities
                for (i in 0 until facilitiesModelList.size) {
                    for (model in facilitiesModelList[i].facilityPackage!!) {
                        model.isSelected = false
                    }
                }
                facilitiesModelList[position].facilityPackage!![pos].isSelected =
                    true
                protocolInterfaceObj?.let {
                    it.passHotelValues(
                        position,
                        pos
                    )
                }

                // Calling this on the outer adapter rebinds every row and builds new child
                // adapters that read the updated flags again. That is how check marks disappear
                // from other facilities' lists.
                notifyDataSetChanged()
            }

        })
    }
    public fun passHighRiskValues(listener: highRiskProtocolInterface){
        this.protocolInterfaceObj = listener
    }

}
