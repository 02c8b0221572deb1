/*
 * Shows child records as cards in a RecyclerView, one row layout per record, backed by the list
 * the caller passes in rather than a copy. onCreateViewHolder inflates a row, and the holder looks
 * up its views once. onBindViewHolder then fills the photo, name, date of birth and gender from
 * the model at that position. removeItem changes that same list, so the caller sees the removal
 * too. A click callback can be stored through setClickOnInterface.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.ChildModel

import java.util.ArrayList

class ChildAdapter(var context: Context, var childList: ArrayList<ChildModel>) :
    RecyclerView.Adapter<ChildAdapter.MyViewHolder>() {
    /**
     * Holds the most recently inflated row and is overwritten on every onCreateViewHolder call.
     */
    lateinit var view: View
    /**
     * Reading this before setClickOnInterface has run throws UninitializedPropertyAccessException,
     * because it is lateinit.
     */
    lateinit var listener: itemClickListener

    /**
     * Caches the view lookups when the holder is created, so each bind only sets values and does
     * not search the row again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var cardView: CardView
        lateinit var tvChildPhotoHeading: TextView
        lateinit var tvChildNameHeading: TextView
        lateinit var tvChildName: TextView
        lateinit var tvChildDOBHeading: TextView
        lateinit var tvChildDOB: TextView
        lateinit var tvChildGender: TextView
        lateinit var rivChild: RoundedImageView

        init {
            cardView = itemView.findViewById(R.id.cardView)
            tvChildPhotoHeading = itemView.findViewById(R.id.tvChildPhotoHeading)
            tvChildNameHeading = itemView.findViewById(R.id.tvChildNameHeading)
            tvChildName = itemView.findViewById(R.id.tvChildName)
            tvChildDOBHeading = itemView.findViewById(R.id.tvChildDOBHeading)
            tvChildDOB = itemView.findViewById(R.id.tvChildDOB)
            tvChildGender = itemView.findViewById(R.id.tvChildGender)
            rivChild = itemView.findViewById(R.id.rivChild)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        view = LayoutInflater.from(context).inflate(R.layout.custom_layout_child, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return childList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A null or empty photo URL skips the Glide load and clears the photo a recycled row
        // still shows.
        if (!childList[position].childphotoUrl.isNullOrEmpty()) {
            Glide.with(context).load(childList[position].childphotoUrl).into(holder.rivChild)
        } else {
            Glide.with(context).clear(holder.rivChild)
        }
        // These three fields are set on every bind so a recycled row never keeps the previous
        // child's text.
        holder.tvChildDOB.text = childList[position].childDOB
        holder.tvChildName.text = childList[position].childName
        holder.tvChildGender.text = childList[position].childSex
    }

    fun setClickOnInterface(listener: itemClickListener) {
        this.listener = listener
    }

    /**
     * The position must be in 0 until size, or removeAt throws. For example, removing position 1
     * from a 3-item list leaves 2 items. The notify call comes after the list changes, so the
     * count RecyclerView reads matches the animation.
     */
    fun removeItem(position: Int) {
        childList.removeAt(position)
        notifyItemRemoved(position)
    }

    interface itemClickListener {
        fun onClick(position: Int)
    }
}
