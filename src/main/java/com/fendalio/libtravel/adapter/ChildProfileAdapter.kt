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
import com.fendalio.libtravel.model.ProfileChildModel

import java.util.ArrayList

/**
 * Shows one card per child on the profile screen. A tap on a child's photo asks the screen,
 * through clickOnChildProfileAdapter, to take and upload a new one for that row.
 */
class ChildProfileAdapter(var context: Context, var childList: ArrayList<ProfileChildModel>) :
    RecyclerView.Adapter<ChildProfileAdapter.MyViewHolder>() {
    lateinit var view: View

    /**
     * lateinit, so it must be set before any photo is tapped.
     */
    lateinit var clickOnChildProfileAdapter: UploadChildImageInterface

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var cardView: CardView
        lateinit var tvChildName: TextView
        lateinit var tvChildDOB: TextView
        lateinit var tvChildGender: TextView
        lateinit var rivChild: RoundedImageView

        init {
            cardView = itemView.findViewById(R.id.cardView)
            tvChildName = itemView.findViewById(R.id.tvChildName)
            tvChildDOB = itemView.findViewById(R.id.tvChildDOB)
            tvChildGender = itemView.findViewById(R.id.tvChildGender)
            rivChild = itemView.findViewById(R.id.rivChild)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        view = LayoutInflater.from(context).inflate(R.layout.custom_layout_child_profile, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return childList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // An empty photo URL skips the Glide load, leaving the photo blank.
        if (childList[position].childphotoUrl.isNotEmpty()) {
            Glide.with(context).load(childList[position].childphotoUrl).into(holder.rivChild)
        } else {
            Glide.with(context).clear(holder.rivChild)
        }
        holder.tvChildName.text = childList[position].childName
        holder.tvChildDOB.text = childList[position].childDOB
        holder.tvChildGender.text = childList[position].childSex
        holder.rivChild.setOnClickListener {
            // The position captured at bind time is what the screen uploads against.
            clickOnChildProfileAdapter.updateProfilePic(position)
        }
    }

    interface UploadChildImageInterface {
        fun updateProfilePic(position: Int)
    }
}
