/*
 * Shows a searchable list of city names and reports each tap with the tapped view and its
 * position. cityCountryList is the list the RecyclerView displays, while cityCountryListFull is
 * the unfiltered source that every search runs against. getFilter hands out one shared filter:
 * performFiltering collects matches from the full list, and publishResults refills the displayed
 * list in place and redraws with notifyDataSetChanged. setClickOnInterface must be called before a
 * row is tapped, since listener is lateinit.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.LocalCityJsonModel

class SelectCityAdapter(
    var context: Context, var cityCountryList: ArrayList<LocalCityJsonModel>,
    var cityCountryListFull : ArrayList<LocalCityJsonModel>
) : RecyclerView.Adapter<SelectCityAdapter.MyViewHolder>(),
    Filterable{
    /**
     * Reading this before setClickOnInterface assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener : itemClickListener
    lateinit var view : View

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var tvCountry : TextView = itemView.findViewById(R.id.tvCountry)
    }

    interface itemClickListener{
        fun onClick(view: View, pos : Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        view = LayoutInflater.from(context).inflate(R.layout.custom_layout_select_country, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
       return this.cityCountryList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvCountry.text = this.cityCountryList[position].cityName
        holder.itemView.setOnClickListener {
            // Passes the tapped row view along with the position that was bound.
            listener.onClick(it, position)
        }

    }

    fun setClickOnInterface(listener: itemClickListener){
          this.listener = listener
    }

    override fun getFilter(): Filter {
       return cityFilter
    }

    /**
     * Android's Filter calls performFiltering on a worker thread and publishResults on the main
     * thread, so only publishResults changes the displayed list.
     */
    private val cityFilter: Filter = object : Filter() {
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            val filteredList: MutableList<LocalCityJsonModel> = ArrayList()
            // An empty query restores every city from the full list.
            if (charSequence.isEmpty()) {
                filteredList.addAll(cityCountryListFull)
            } else {
                // Lowercasing both sides and trimming characters up to space gives a
                // case-insensitive substring match; e.g. " Ber " becomes "ber" and keeps "Berlin"
                // and "Bern".
                val filterPattern = charSequence.toString().toLowerCase().trim { it <= ' ' }
                for (item in cityCountryListFull) {
                    if (item.cityName.toLowerCase().contains(filterPattern)) {
                        filteredList.add(item)
                    }
                }
            }
            val results = FilterResults()
            results.values = filteredList
            return results
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // Clears and refills the existing list object rather than replacing it, and the cast
            // holds because performFiltering stores an ArrayList.
            cityCountryList.clear()
            cityCountryList.addAll(filterResults.values as ArrayList<LocalCityJsonModel>)
            notifyDataSetChanged()
        }
    }
}
