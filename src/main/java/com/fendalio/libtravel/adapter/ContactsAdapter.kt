/*
 * Shows a list of ContactModel entries as cards, each with a numbers header, up to two phone rows,
 * an email header and up to two email rows. onCreateViewHolder inflates a card, and MyViewHolder
 * caches its views. onBindViewHolder fills those views from contactsList, hides rows whose values
 * are blank and colours the card by the stored display mode. Taps on the four value texts go to
 * the itemClickListener given through setClickOnInterface, which must be set before the first tap.
 * removeItem edits the same list the caller passed in and tells the RecyclerView about the
 * removal.
 */
package com.fendalio.libtravel.adapter

import android.annotation.SuppressLint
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
import com.fendalio.libtravel.model.ContactModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

import java.util.ArrayList

class ContactsAdapter(
    var context: Context,
    var contactsList: ArrayList<ContactModel>
) : RecyclerView.Adapter<ContactsAdapter.MyViewHolder>() {
    /**
     * Reassigned on every onCreateViewHolder call, so it only ever refers to the most recently
     * inflated card.
     */
    lateinit var view: View
    /**
     * Read only inside the click lambdas, and the property is lateinit, so a tap before
     * setClickOnInterface runs throws UninitializedPropertyAccessException.
     */
    lateinit var listener: itemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        view = LayoutInflater.from(context)
            .inflate(R.layout.custom_layout_contacts, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contactsList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // trim() makes a whitespace-only value count as empty, so a number like " " hides its row
        // rather than showing blank text. The same rule applies to phone2, email1 and email2.
        // Both branches set visibility because a recycled card keeps the rows its last contact hid.
        if (contactsList[position].phone1.trim().isNotEmpty()) {
            holder.tvContact1.text = contactsList[position].phone1
            holder.llContact1.visibility = View.VISIBLE
        } else
            holder.llContact1.visibility = View.GONE

        if (contactsList[position].phone2.trim().isNotEmpty()) {
            holder.tvContact2.text = contactsList[position].phone2
            holder.llContact2.visibility = View.VISIBLE
        } else
            holder.llContact2.visibility = View.GONE

        if (contactsList[position].email1.trim().isNotEmpty()) {
            holder.tvEmail1.text = contactsList[position].email1
            holder.llEmail1.visibility = View.VISIBLE
        } else
            holder.llEmail1.visibility = View.GONE

        if (contactsList[position].email2.trim().isNotEmpty()) {
            holder.tvEmail2.text = contactsList[position].email2
            holder.llEmail2.visibility = View.VISIBLE
        } else
            holder.llEmail2.visibility = View.GONE

        // The numbers header is always shown, even when both phone rows are hidden; only the email
        // header is hidden, and only when its title is blank.
        holder.tvHelplineNumbers.text = contactsList[position].phoneTitle
        holder.tvHelplineEmail.text = contactsList[position].emailTitle
        if (contactsList[position].emailTitle.trim().isEmpty())
            holder.tvHelplineEmail.visibility = View.GONE
        else
            holder.tvHelplineEmail.visibility = View.VISIBLE

        // The mode preference is read again on every bind, so after it changes, each card takes
        // the new colours the next time it is bound; any value other than Constants.LIGHT_MODE
        // takes the dark branch.
        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
            holder.cardView.setCardBackgroundColor(context.resources.getColor(R.color.colorBackgroundLight))
            holder.tvHelplineNumbers.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
            holder.tvHelplineEmail.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
            holder.tvContact1.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
            // setColorFilter tints each icon with the same colour as its text, so icon and value
            // always match in either mode.
            holder.ivContact1.setColorFilter(context.resources.getColor(R.color.colorTextBlackLight))
            holder.tvContact2.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
            holder.ivContact2.setColorFilter(context.resources.getColor(R.color.colorTextBlackLight))
            holder.tvEmail1.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
            holder.ivEmail1.setColorFilter(context.resources.getColor(R.color.colorTextBlackLight))
            holder.tvEmail2.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
            holder.ivEmail2.setColorFilter(context.resources.getColor(R.color.colorTextBlackLight))
        } else {
            // Every view coloured in the light branch is also coloured here, so a recycled card
            // never keeps the other mode's colours.
            holder.cardView.setCardBackgroundColor(context.resources.getColor(R.color.colorToolbarDark))
            holder.tvHelplineNumbers.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.tvHelplineEmail.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.tvContact1.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.ivContact1.setColorFilter(context.resources.getColor(R.color.colorWhite))
            holder.tvContact2.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.ivContact2.setColorFilter(context.resources.getColor(R.color.colorWhite))
            holder.tvEmail1.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.ivEmail1.setColorFilter(context.resources.getColor(R.color.colorWhite))
            holder.tvEmail2.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.ivEmail2.setColorFilter(context.resources.getColor(R.color.colorWhite))
        }

        // Each of the four lambdas reads the row's adapter position at tap time, so a row
        // moved by removeItem without a rebind reports its current position.
        holder.tvEmail1.setOnClickListener {
            listener.onEmail1Click(holder.adapterPosition)
        }

        holder.tvEmail2.setOnClickListener {
            listener.onEmail2Click(holder.adapterPosition)
        }

        holder.tvContact1.setOnClickListener {
            listener.onContact1Click(holder.adapterPosition)
        }

        holder.tvContact2.setOnClickListener {
            listener.onContact2Click(holder.adapterPosition)
        }
    }

    /**
     * Holds a single listener, so calling this again replaces it for every card, including cards
     * already bound, because the lambdas read the field at tap time.
     */
    fun setClickOnInterface(listener: itemClickListener) {
        this.listener = listener
    }

    /**
     * Removes the item from contactsList, which is the same ArrayList object the caller passed in,
     * so the caller sees the removal too. notifyItemRemoved lets later rows move up without a full
     * rebind. For example, with three contacts, removeItem(1) leaves size 2, and the old third
     * contact now sits at position 1. A position outside 0 until size makes removeAt throw
     * IndexOutOfBoundsException before the notify runs.
     */
    fun removeItem(position: Int) {
        contactsList.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Each callback gets the adapter position of the tapped card, and the receiver looks up the
     * contact in contactsList itself.
     */
    interface itemClickListener {
        fun onEmail1Click(position: Int)
        fun onEmail2Click(position: Int)
        fun onContact1Click(position: Int)
        fun onContact2Click(position: Int)
    }

    /**
     * Looks up every child view once when the card is created, so onBindViewHolder only assigns
     * text, visibility and colours.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivContact1 = itemView.findViewById<ImageView>(R.id.ivContact1)
        var ivContact2 = itemView.findViewById<ImageView>(R.id.ivContact2)
        var ivEmail1 = itemView.findViewById<ImageView>(R.id.ivEmail1)
        var ivEmail2 = itemView.findViewById<ImageView>(R.id.ivEmail2)
        var cardView = itemView.findViewById<CardView>(R.id.cv1)
        var tvContact1 = itemView.findViewById<TextView>(R.id.tvContact1)
        var tvContact2 = itemView.findViewById<TextView>(R.id.tvContact2)
        var tvHelplineNumbers = itemView.findViewById<TextView>(R.id.tvHelplineNumbers)
        var tvHelplineEmail = itemView.findViewById<TextView>(R.id.tvHelplineEmail)
        var tvEmail1 = itemView.findViewById<TextView>(R.id.tvEmail1)
        var tvEmail2 = itemView.findViewById<TextView>(R.id.tvEmail2)
        var llContact1 = itemView.findViewById<LinearLayout>(R.id.llContact1)
        var llContact2 = itemView.findViewById<LinearLayout>(R.id.llContact2)
        var llEmail1 = itemView.findViewById<LinearLayout>(R.id.llEmail1)
        var llEmail2 = itemView.findViewById<LinearLayout>(R.id.llEmail2)
    }
}
