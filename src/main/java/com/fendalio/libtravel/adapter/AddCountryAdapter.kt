/*
 * Shows a list of AddCountryModel entries as cards from custom_layout_country, each with a country
 * name, an arrival date and a departure date. onCreateViewHolder inflates a row, MyViewHolder
 * looks up its views once, and onBindViewHolder fills them from countryList and wires up the close
 * area. The showClose flag decides for every row whether that close area appears. A close tap goes
 * out through itemClickListener, so setClickOnInterface must be called before any tap; removeItem
 * deletes an entry from countryList and tells the RecyclerView to animate that row out.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.AddCountryModel

/**
 * countryList is kept by reference, so removeItem also shrinks the list the caller passed in.
 */
class AddCountryAdapter(var context: Context, var countryList: java.util.ArrayList<AddCountryModel>, var showClose: Boolean) :
    RecyclerView.Adapter<AddCountryAdapter.MyViewHolder>() {

    /**
     * Holds only the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    lateinit var view: View
    /**
     * Must be set through setClickOnInterface before a close tap, because reading an unset
     * lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var listener: itemClickListener

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCountryName: TextView
        var tvArrivalDate: TextView
        var tvDepartureDate: TextView
        var cardView: CardView
        var tvCountryHeading : TextView
        var tvArrivalDateHeading : TextView
        var tvDepartureDateHeading : TextView
        var llClose : LinearLayout
        var ivClose : ImageView
        init {
            cardView = itemView.findViewById(R.id.cardView)
            tvCountryHeading = itemView.findViewById(R.id.tvCountryHeading)
            tvCountryName = itemView.findViewById(R.id.tvCountryName)
            tvArrivalDateHeading = itemView.findViewById(R.id.tvArrivalDateHeading)
            tvArrivalDate = itemView.findViewById(R.id.tvArrivalDate)
            tvDepartureDateHeading = itemView.findViewById(R.id.tvDepartureDateHeading)
            tvDepartureDate = itemView.findViewById(R.id.tvDepartureDate)
            llClose = itemView.findViewById(R.id.llClose)
            ivClose = itemView.findViewById(R.id.ivClose)
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        view = LayoutInflater.from(context).inflate(R.layout.custom_layout_country, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return countryList.size
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The handler reports the row's adapter position at tap time, so a row moved by
        // removeItem without a rebind reports its current position.
        holder.llClose.setOnClickListener {
            listener.onCloseClick(holder.adapterPosition)
        }
        // showClose applies to every row alike. GONE rather than INVISIBLE means the hidden close
        // area takes up no space.
        if(showClose) {
            holder.llClose.visibility = View.VISIBLE
        }else{
            holder.llClose.visibility = View.GONE
        }

       holder.tvCountryName.text = countryList.get(position).countryName
        holder.tvArrivalDate.text = countryList.get(position).arrivalDate
        holder.tvDepartureDate.text = countryList.get(position).departureDate

    }

    fun setClickOnInterface(listener: itemClickListener) {
        this.listener = listener
    }
    /**
     * position must lie in 0 until countryList.size, or removeAt throws IndexOutOfBoundsException.
     * notifyItemRemoved runs after the removal so getItemCount matches what RecyclerView expects:
     * removing index 1 of 3 leaves a count of 2 and moves the old index 2 up.
     */
    fun removeItem(position: Int) {
        countryList.removeAt(position)
        notifyItemRemoved(position)
    }

    interface itemClickListener {
        fun onCloseClick(position: Int)
    }


}
