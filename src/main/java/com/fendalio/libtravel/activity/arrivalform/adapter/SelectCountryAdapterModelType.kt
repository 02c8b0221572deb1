/*
 * Shows a tappable list of country names that narrows as a search query is typed. `countryList` is
 * what the rows display, while `countryListListFull` is only read, as the pool the filter
 * searches. The filter rebuilds `countryList` from that pool and then redraws every row. A tap
 * reports the row's view and position to the listener set through `setClickOnInterface`.
 */
package com.fendalio.libtravel.activity.arrivalform.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.LocalCountryJsonModel

class SelectCountryAdapterModelType(
    var context: Context,
    var countryList: ArrayList<LocalCountryJsonModel>,
    var countryListListFull: ArrayList<LocalCountryJsonModel>
) : RecyclerView.Adapter<SelectCountryAdapterModelType.MyViewHolder>(), Filterable {

    /**
     * Holds the most recently inflated row and is overwritten on every `onCreateViewHolder` call.
     */
    lateinit var view : View
    /**
     * Must be set through `setClickOnInterface` before any row is tapped; a tap before that throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var listener :itemClickListener

    interface itemClickListener {
        fun onClick(view: View, pos: Int)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvCountry: TextView

        init {
            tvCountry = itemView.findViewById(R.id.tvCountry)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        view = LayoutInflater.from(context).inflate(
            R.layout.custom_layout_select_country,
            parent, false
        )

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return countryList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val countryVal = countryList[position]
        holder.tvCountry.text = countryVal.countryName

        // The position is captured when the row is bound, so a tap reports the index the row had
        // at its last bind.
        val typePos = position

        holder.itemView.setOnClickListener {

            listener.onClick(it,typePos)
        }

    }

    fun setClickOnInterface(listener: itemClickListener) {
        this.listener = listener
    }

    override fun getFilter(): Filter {
        return countryFilter
    }

    // Keeps the countries whose lower-cased name contains the trimmed, lower-cased query
    private val countryFilter: Filter = object : Filter() {
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            val list: MutableList<LocalCountryJsonModel> = ArrayList()
            // An empty query copies the whole pool; a query of only spaces trims to an empty
            // pattern, which every name contains, so it also keeps all countries.
            if (charSequence.isEmpty()) {
                list.addAll(countryListListFull)
            } else {
                // For example, "  Ind " becomes "ind" and keeps any name whose lower-cased form
                // contains "ind", such as "India".
                val pattern = charSequence.toString().toLowerCase().trim()
                for (item in countryListListFull) {
                    if (item.countryName.toLowerCase().contains(pattern)) {
                        list.add(item)
                    }
                }
            }
            val filterResults = FilterResults()
            filterResults.values = list
            return filterResults
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            countryList.clear()
            // Replaces the displayed list in place with the filtered copy, and
            // `notifyDataSetChanged` redraws all rows.
            countryList.addAll(filterResults.values as ArrayList<LocalCountryJsonModel>)
            notifyDataSetChanged()
        }
    }

}
