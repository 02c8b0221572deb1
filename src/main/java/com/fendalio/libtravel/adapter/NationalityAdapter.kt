/*
 * Lists nationalities in a RecyclerView and filters them by a search string. It holds two lists:
 * filtering reads nationalityModelFullList, while the rows show nationalityModelList, which
 * publishResults clears and refills with the matches. Row taps go to a listener set through
 * setClickOnInterface, which has to be called before any tap because listener is lateinit. The
 * position passed with a click indexes the filtered list being shown, not the full one.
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
import com.fendalio.libtravel.model.NationalityModel

class NationalityAdapter(var context: Context, var nationalityModelList: ArrayList<NationalityModel>,var nationalityModelFullList: ArrayList<NationalityModel>) :
 RecyclerView.Adapter<NationalityAdapter.MyViewHolder>(),Filterable {
    /**
     * Overwritten on every inflate, so it only refers to the most recently created row.
     */
    lateinit var view: View

    lateinit var listener: itemClickListener
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        view = LayoutInflater.from(context)
            .inflate(R.layout.custom_layout_select_country, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return nationalityModelList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvCountry.text = nationalityModelList.get(position).nationality

        holder.itemView.setOnClickListener {

            // The position is captured at bind time and passed along with the tapped row view.
            listener.onClick(it,position)
        }

    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        lateinit var tvCountry: TextView

        init {
            tvCountry = itemView.findViewById(R.id.tvCountry)
        }

    }

    fun setClickOnInterface(listener: itemClickListener) {

        this.listener = listener
    }

    interface itemClickListener {

        fun onClick(view: View, pos: Int)

    }

    override fun getFilter(): Filter {

        return nationalityFilter

    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so only
     * the latter touches the displayed list.
     */
    private val nationalityFilter: Filter = object : Filter() {
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            val nationalityModelsFilterList= ArrayList<NationalityModel>()
            // An empty query copies the whole full list back, undoing any earlier filter.
            if (charSequence.isEmpty()) {
                nationalityModelsFilterList.addAll(nationalityModelFullList)

            }else {
                // The query is lowercased and trimmed of leading and trailing whitespace and
                // control characters, so "  FRE " becomes "fre".
                val filterPattern = charSequence.toString().toLowerCase().trim { it <= ' ' }

                for (item in nationalityModelFullList){
                    // Both sides are lowercased, so matching ignores case and finds the pattern
                    // anywhere in the name: "fre" and "ch" both match "French".
                    if (item.nationality.toLowerCase().contains(filterPattern)){
                        nationalityModelsFilterList.add(item)
                    }
                }
            }


            val results = FilterResults()
            results.values = nationalityModelsFilterList

            return results
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {

            nationalityModelList.clear()
            // The cast holds because performFiltering always stores an ArrayList of
            // NationalityModel.
            nationalityModelList.addAll(filterResults.values as ArrayList<NationalityModel>)
            // The whole list is redrawn, since the number and order of rows may both have changed.
            notifyDataSetChanged()

        }
    }
}
