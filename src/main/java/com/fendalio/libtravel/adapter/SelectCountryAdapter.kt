/*
 * Shows a searchable list of country names as plain strings and reports taps by position alone.
 * countryList is what the RecyclerView displays, while countryListFull holds every country and is
 * the only list searched. The filter from getFilter builds matches from the full list, then
 * publishResults refills the displayed list in place and calls notifyDataSetChanged.
 * setClickOnInterface has to come before any tap, because listener is lateinit.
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

class SelectCountryAdapter(
    var context: Context, var countryList: ArrayList<String>,
    var countryListFull : ArrayList<String>
) : RecyclerView.Adapter<SelectCountryAdapter.MyViewHolder>(),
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
        fun onClick(pos : Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        view = LayoutInflater.from(context).inflate(R.layout.custom_layout_select_country, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
       return this.countryList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvCountry.text = this.countryList[position]
        holder.itemView.setOnClickListener {
            // Only the bound position is reported, so the caller maps it back through countryList
            // as currently filtered.
            listener.onClick(position)
        }
    }

    fun setClickOnInterface(listener: itemClickListener){
          this.listener = listener
    }

    override fun getFilter(): Filter {
       return countryFilter
    }

    /**
     * Android's Filter runs performFiltering off the main thread and publishResults on it, so
     * countryList is only changed on the main thread.
     */
    private val countryFilter: Filter = object : Filter() {
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            val filteredList: MutableList<String> = ArrayList()
            // An empty query brings back every country.
            if (charSequence.isEmpty()) {
                filteredList.addAll(countryListFull)
            } else {
                // The query and each name are lowercased and the query is trimmed, so " ind"
                // becomes "ind" and matches "India" and "Indonesia".
                val filterPattern = charSequence.toString().toLowerCase().trim { it <= ' ' }
                for (item in countryListFull) {
                    if (item.toLowerCase().contains(filterPattern)) {
                        filteredList.add(item)
                    }
                }
            }
            val results = FilterResults()
            results.values = filteredList
            return results
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // Refills the same list object in place; the cast holds because performFiltering
            // stores an ArrayList.
            countryList.clear()
            countryList.addAll(filterResults.values as ArrayList<String>)
            notifyDataSetChanged()
        }
    }
}
