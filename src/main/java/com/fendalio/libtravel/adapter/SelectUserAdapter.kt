/*
 * Shows a list of users as selectable rows, each with a name, an optional profile picture loaded
 * by Glide, and a tick that appears when the user's isSelected flag is true. Tapping a row only
 * reports its position to the registered itemClickListener; the caller is expected to change
 * isSelected and refresh the adapter itself. Colours follow the stored display mode and are read
 * again from preferences on every bind, so a mode change shows once rows are rebound.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.UserModel
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class SelectUserAdapter(var context:Context,var usersList:ArrayList<UserModel>):RecyclerView.Adapter<SelectUserAdapter.MyViewHolder>() {
    /**
     * Holds only the most recently inflated row, because every onCreateViewHolder call replaces
     * it.
     */
    lateinit var view:View
    var messageString: String = ""
    /**
     * Must be assigned through setClickOnInterface before any row is tapped, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener:itemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        view=LayoutInflater.from(context).inflate(R.layout.custom_layout_user,parent,false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return usersList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvUserName.text=usersList[position].user_name
        if(!usersList[position].user_profile_img.isNullOrEmpty()){
            Glide.with(context).load(usersList[position].user_profile_img).into(holder.rivProImage)
        }else{
            // A recycled row would otherwise keep the previous user's picture.
            Glide.with(context).clear(holder.rivProImage)
        }
        // Both branches set visibility, because a recycled holder keeps the tick state of whatever
        // item it showed before.
        if(usersList[position].isSelected){
            holder.ivUserTick.visibility=View.VISIBLE
        }else{
            holder.ivUserTick.visibility=View.GONE
        }

        // The lambda captures the position passed to this bind, so the listener gets the index
        // into usersList as it was at bind time.
        holder.itemView.setOnClickListener {
            listener.onClick(position)
        }

        // Any stored mode other than LIGHT_MODE gets the dark colours, for example white text and
        // a sky-blue tick.
        if(ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)){
            holder.tvUserName.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
            holder.ivUserTick.setColorFilter(context.resources.getColor(R.color.colorTextBlackLight))
            holder.llBackground.setBackgroundColor(context.resources.getColor(R.color.colorBackgroundLight))
        }else{
            holder.tvUserName.setTextColor(context.resources.getColor(R.color.colorWhite))
            holder.ivUserTick.setColorFilter(context.resources.getColor(R.color.colorSkyBlue))
            holder.llBackground.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
        }
    }

    class MyViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        lateinit var tvUserName: TextView
        lateinit var rivProImage: RoundedImageView
        lateinit var ivUserTick: ImageView
        lateinit var llBackground: LinearLayout

        /**
         * Views are looked up once when the holder is built, so later binds of this holder reuse
         * these references.
         */
        init {
            tvUserName=itemView.findViewById(R.id.tvUserName)
            rivProImage=itemView.findViewById(R.id.rivProImage)
            ivUserTick=itemView.findViewById(R.id.ivUserTick)
            llBackground=itemView.findViewById(R.id.llBackground)
        }

    }
    fun setClickOnInterface(listener:itemClickListener){
        this.listener=listener
    }
    /**
     * Implementers receive the index of the tapped row in usersList.
     */
    interface itemClickListener{
        fun onClick(position: Int)
    }
}
