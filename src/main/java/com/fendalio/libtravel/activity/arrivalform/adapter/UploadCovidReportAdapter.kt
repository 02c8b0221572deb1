/*
 * Shows one row per person for attaching a COVID test report with a masked test date. Each row's
 * state comes from its `UploadCovidReportModel`. A non-empty `imagePath` locks the date and swaps
 * the upload button for re-upload controls, and `isSelected` decides whether the row is shown or
 * collapsed to zero height. Taps are forwarded with the row position to the
 * `uploadCovidReportInterface` registered through `clickOnUplaodCovidReportInterface`, which must
 * happen before any tap.
 */
package com.fendalio.libtravel.activity.arrivalform.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.UploadCovidReportModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.Mask
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class UploadCovidReportAdapter(context: Context, parentChildCovidResultList: ArrayList<UploadCovidReportModel>) : RecyclerView.Adapter<UploadCovidReportAdapter.UploadCovidReportViewHolder>() {

    lateinit var uploadReportInterfaceObj: uploadCovidReportInterface
    var mask = ""
    private var parentChildCovidResultList: ArrayList<UploadCovidReportModel>? = parentChildCovidResultList
    var context: Context? = context

    interface uploadCovidReportInterface {
        fun uploadCovidReport(position: Int, dateValue: String)
        fun showUploadedReport(position: Int)
        fun clearView(position: Int)
    }

    class UploadCovidReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvUserName = itemView.findViewById<TextView>(R.id.tvUserName)
        var rlReUpload = itemView.findViewById<RelativeLayout>(R.id.rlReUpload)
        var tvUplaoded = itemView.findViewById<TextView>(R.id.tvUplaoded)
        var tvReUpload = itemView.findViewById<TextView>(R.id.tvReUpload)
        var tvDateTest = itemView.findViewById<TextView>(R.id.tvDateTest)
        var tvUploadReport = itemView.findViewById<TextView>(R.id.tvUploadReport)
        var ivDOCovidReport = itemView.findViewById<ImageView>(R.id.ivDOCovidReport)
        var ivReload = itemView.findViewById<ImageView>(R.id.ivReload)
        /**
         * The date mask is attached once per holder in `init`, so rebinding never stacks a second
         * watcher on the field.
         */
        var etDateTest: EditText = itemView.findViewById(R.id.etDateTest)

        init {
            etDateTest.addTextChangedListener(Mask.insert("##/##/####", etDateTest))

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UploadCovidReportViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_upload_covid_report, parent, false)
        return UploadCovidReportViewHolder(view)
    }

    override fun getItemCount(): Int {
        return parentChildCovidResultList!!.size
    }

    override fun onBindViewHolder(holder: UploadCovidReportViewHolder, position: Int) {

        holder.tvUserName.text = parentChildCovidResultList!![position].user_name

        holder.tvUploadReport.setOnClickListener {
            // Sends the position and the trimmed typed date; checking the date is left to the
            // callback.
            uploadReportInterfaceObj.uploadCovidReport(position, holder.etDateTest.text.toString().trim())
        }

        holder.ivDOCovidReport.setOnClickListener {
            val context = context
            // Shows the expected date format as an information dialog.
            Alert.showInfoAlertDialog(context, context?.getString(R.string.docovid_report_date_format))
        }

        // In dark mode the user name, re-upload label and reload icon are tinted white; no else
        // branch sets them back.
        if (ModePrefManager(context!!).getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.DARK_MODE){
            holder.tvReUpload.setTextColor(context!!.getColor(R.color.colorWhite))
            holder.ivReload.setColorFilter(context!!.resources.getColor(R.color.colorWhite))
            holder.tvUserName.setTextColor(context!!.getColor(R.color.colorWhite))
        }

        val strPath = parentChildCovidResultList!![position].imagePath
        // A null or empty `imagePath` means no report yet, so the date stays editable and only the
        // upload button shows.
        if ((!strPath.isNullOrEmpty())){
            holder.etDateTest.isEnabled = false
            holder.tvUploadReport.visibility = View.GONE
            holder.rlReUpload.visibility = View.VISIBLE
        }else{
            holder.rlReUpload.visibility = View.GONE
            holder.etDateTest.isEnabled = true
            holder.tvUploadReport.visibility = View.VISIBLE

        }

        // Unselected rows stay in the list but get zero height, which hides them without changing
        // positions or the item count.
        if (parentChildCovidResultList!![position].isSelected){
            holder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }else {
            holder.itemView.layoutParams.height = 0
        }

        holder.tvUplaoded.setOnClickListener {
            holder.etDateTest.clearFocus()
            // Clears focus and hides the keyboard before showing the report; the cast requires the
            // adapter to have been built with an `Activity` context.
            Alert.hideKeyBoard(context as Activity)
            uploadReportInterfaceObj.showUploadedReport(position)
        }

        holder.tvReUpload.setOnClickListener {
            // Only reports the position; resetting the model and rebinding the row are left to the
            // callback.
            uploadReportInterfaceObj.clearView(position)
        }

        // The field is emptied and then filled with the stored `testDate`, so text typed but never
        // stored in the model is dropped on every bind.
        holder.etDateTest.setText("")
        holder.etDateTest.setText(parentChildCovidResultList!![position].testDate)

    }

    override fun getItemId(position: Int): Long {
        // Delegates to the default, which provides no stable IDs.
        return super.getItemId(position)
    }

    /**
     * Registers the receiver of all three row actions.
     */
    fun clickOnUplaodCovidReportInterface(anInterface: uploadCovidReportInterface) {
        uploadReportInterfaceObj = anInterface

    }

    // Every row gets its own view type, so holders are not reused across positions
    override fun getItemViewType(position: Int): Int {
        return (position)
    }

}
