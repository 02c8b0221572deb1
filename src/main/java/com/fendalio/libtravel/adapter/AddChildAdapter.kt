/*
 * Lists children with their photo, name, birth date and sex, and lets the host remove entries.
 * Tapping a row's close area passes the row position to the listener set through
 * setClickOnInterface. removeItem deletes that index from the shared childList and animates only
 * that row out. The listener is lateinit, so it must be set before any close tap, or the access
 * throws.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.ChildModel

class AddChildAdapter(
    var context: Context,
    var childList: ArrayList<ChildModel>
) :
    RecyclerView.Adapter<AddChildAdapter.MyViewHolder>() {
    /**
     * Each view is looked up once when the holder is built and then reused whenever the row is
     * recycled.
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
        lateinit var llClose: LinearLayout
        lateinit var ivClose: ImageView

        init {
            cardView = itemView.findViewById(R.id.cardView)
            tvChildPhotoHeading = itemView.findViewById(R.id.tvChildPhotoHeading)
            tvChildNameHeading = itemView.findViewById(R.id.tvChildNameHeading)
            tvChildName = itemView.findViewById(R.id.tvChildName)
            tvChildDOBHeading = itemView.findViewById(R.id.tvChildDOBHeading)
            tvChildGender=itemView.findViewById(R.id.tvChildGender)
            tvChildDOB = itemView.findViewById(R.id.tvChildDOB)
            rivChild=itemView.findViewById(R.id.rivChild)
            llClose = itemView.findViewById(R.id.llClose)
            ivClose = itemView.findViewById(R.id.ivClose)

        }
    }

    /**
     * Holds only the most recently inflated row view, and each onCreateViewHolder call overwrites
     * it.
     */
    lateinit var view: View;

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddChildAdapter.MyViewHolder {
        val inflater = LayoutInflater.from(context)
        view = inflater.inflate(
            R.layout.custom_layout_add_child,
            parent, false
        )
        return MyViewHolder(view);
    }

    override fun getItemCount(): Int {
        return childList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // imagePath is parsed into a Uri, and the image view loads the picture from that Uri.
        holder.rivChild.setImageURI(Uri.parse(childList[position].imagePath))
        holder.tvChildDOB.text=childList[position].childDOB
        holder.tvChildName.text=childList[position].childName
        holder.tvChildGender.text=childList[position].childSex
        // The lambda captures the position at bind time, and the listener receives that index.
        holder.llClose.setOnClickListener {
            listener.onCloseClick(position)
        }
    }

    lateinit var listener: itemClickListener

    interface itemClickListener {
        fun onCloseClick(position: Int)
    }

    fun setClickOnInterface(listener: itemClickListener) {
        this.listener = listener;
    }


    /**
     * removeAt throws if position is outside 0 until childList.size. For example, with 3 children
     * only 0, 1 or 2 are valid.
     */
    fun removeItem(position: Int) {
        this.childList.removeAt(position);
        notifyItemRemoved(position);
    }
}
