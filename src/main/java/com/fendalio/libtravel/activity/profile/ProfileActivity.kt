/*
 * Shows the signed-in user's profile and lets them replace their own photo or a child's photo with
 * a camera shot. onCreate sets up the views and fields first, then asks the server for the user's
 * details using the stored phone number and login id; a separate callback object handles the
 * reply. A photo change runs in three steps: uploadProfilePic opens the picker,
 * startForProfileImageResult receives the image, and callUpdateProfilePicApi uploads it and shows
 * the returned URL. childPosition is shared across those three steps: -1 means the user's own
 * photo, and any other value is an index into childList. Each onResume reapplies the light or dark
 * colors and registers the connectivity receiver, and onPause unregisters it.
 */
package com.fendalio.libtravel.activity.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.github.dhaval2404.imagepicker.ImagePicker
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.auth.UpdatePhoneNumberSecurityMethod
import com.fendalio.libtravel.adapter.ChildProfileAdapter
import com.fendalio.libtravel.model.ProfileChildModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import com.makeramen.roundedimageview.RoundedImageView

import java.io.File
import java.util.ArrayList

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as the single click listener for its own views, and routes every tap through onClick by
 * view id.
 */
class ProfileActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Holds the activity itself, which is passed wherever a Context is needed.
     */
    var context: Context = this
    lateinit var modePrefManager: ModePrefManager
    lateinit var prefManager: PrefManager
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    lateinit var childUri: Uri
    lateinit var childAdapter: ChildProfileAdapter
    lateinit var childList: ArrayList<ProfileChildModel>

    /**
     * Tracks the child section's state for the rlChild toggle; it starts false, so the first tap
     * hides the list.
     */
    var isChildListHidden = false
    /**
     * Picks the upload target: -1 for the user's own photo, or otherwise a childList index set by
     * the adapter callback. Every path that opens the picker sets this field first.
     */
    var childPosition =-1
    var childJSONArray = JSONArray()
    var jsonArray = JSONArray()
    var list = ArrayList<MultipartBody.Part>()

    /**
     * Rebuilt on every upload from either the stored user id or the chosen child's user_id.
     */
    var idRequestBody: RequestBody? = null

    // Views of activity_profile, looked up on each access.
    private val ivChildDetails: ImageView get() = findViewById(R.id.ivChildDetails)
    private val ivContact: ImageView get() = findViewById(R.id.ivContact)
    private val ivCovidReportProfileNo: ImageView get() = findViewById(R.id.ivCovidReportProfileNo)
    private val ivCovidReportProfileYes: ImageView get() = findViewById(R.id.ivCovidReportProfileYes)
    private val ivDOB: ImageView get() = findViewById(R.id.ivDOB)
    private val ivDropDown: ImageView get() = findViewById(R.id.ivDropDown)
    private val ivEdit: ImageView get() = findViewById(R.id.ivEdit)
    private val ivEditProfilePic: ImageView get() = findViewById(R.id.ivEditProfilePic)
    private val ivEmail: ImageView get() = findViewById(R.id.ivEmail)
    private val ivGender: ImageView get() = findViewById(R.id.ivGender)
    private val ivPassportEdit: ImageView get() = findViewById(R.id.ivPassportEdit)
    private val ivPassportNumber: ImageView get() = findViewById(R.id.ivPassportNumber)
    private val llBack: LinearLayout get() = findViewById(R.id.llBack)
    private val nested: NestedScrollView get() = findViewById(R.id.nested)
    private val pbProfile: ProgressBar get() = findViewById(R.id.pbProfile)
    private val rivProImage: RoundedImageView get() = findViewById(R.id.rivProImage)
    private val rlChild: RelativeLayout get() = findViewById(R.id.rlChild)
    private val rlCovidReporProfiletNo: RelativeLayout get() = findViewById(R.id.rlCovidReporProfiletNo)
    private val rlCovidReportProfileYes: RelativeLayout get() = findViewById(R.id.rlCovidReportProfileYes)
    private val rlToolbar: RelativeLayout get() = findViewById(R.id.rlToolbar)
    private val rvChildDetails: RecyclerView get() = findViewById(R.id.rvChildDetails)
    private val rvParentChildCovidResult: RecyclerView get() = findViewById(R.id.rvParentChildCovidResult)
    private val tvChildDetails: TextView get() = findViewById(R.id.tvChildDetails)
    private val tvCovidReportProfileNo: TextView get() = findViewById(R.id.tvCovidReportProfileNo)
    private val tvCovidReportProfileYes: TextView get() = findViewById(R.id.tvCovidReportProfileYes)
    private val tvDOB: TextView get() = findViewById(R.id.tvDOB)
    private val tvEmail: TextView get() = findViewById(R.id.tvEmail)
    private val tvGender: TextView get() = findViewById(R.id.tvGender)
    private val tvHaveYouGotCovidProfileReport: TextView get() = findViewById(R.id.tvHaveYouGotCovidProfileReport)
    private val tvPassportNumber: TextView get() = findViewById(R.id.tvPassportNumber)
    private val tvPhone: TextView get() = findViewById(R.id.tvPhone)
    private val tvSubCovidTestProfile: TextView get() = findViewById(R.id.tvSubCovidTestProfile)
    private val tvTitle: TextView get() = findViewById(R.id.tvTitle)
    private val tvUploadCovidResultProfileHeading: TextView get() = findViewById(R.id.tvUploadCovidResultProfileHeading)
    private val tvUserName: TextView get() = findViewById(R.id.tvUserName)

    /**
     * initViews must run before getUserInfo, because getUserInfo reads the lateinit fields
     * childList and prefManager; reading them earlier would throw
     * UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        initViews()
        setClickListener()

        getUserInfo(true)
    }

    /**
     * Empties childList, optionally shows the blocking dialog, and sends the phone-number check
     * request. Both stored preferences must exist, since the !! operator throws on null before any
     * request is made. The progress flag also goes to the callback.
     */
    private fun getUserInfo(progress :Boolean) {
        childList.clear()
        if (progress) {
            Alert.showProgressDialog(context)
        }
        val apiService: ApiInterface =
            APIClient.getClient().create(ApiInterface::class.java)
        val listCall =
            apiService.callCheckPhoneNbr(
                prefManager.getPreferenceData(SharedPreferencesKey.USER_PHONE)!!,
                prefManager.getPreferenceData(SharedPreferencesKey.LOGIN_USER_ID)!!,
            )
        // The callback gets this activity, so it can act on the screen when the reply arrives.
        listCall.enqueue(ProfileActivityUserInfoCallback(progress,this@ProfileActivity))
    }

    /**
     * Builds a new adapter over the same childList instance each time it is called, and gives that
     * adapter a fresh photo-tap handler.
     */
    fun setChildAdapter(){
        childAdapter = ChildProfileAdapter(context,childList)
        rvChildDetails.layoutManager = LinearLayoutManager(context)
        rvChildDetails.adapter = childAdapter

        childAdapter.clickOnChildProfileAdapter = object :ChildProfileAdapter.UploadChildImageInterface{
            override fun updateProfilePic(position: Int) {
                // The adapter position becomes childPosition, so childList must not be rebuilt between
                // this tap and the upload response.
                childPosition = position
                uploadProfilePic()
            }
        }
    }

    /**
     * The picker is set to camera only, with cropping and a compress limit of 720. It builds its
     * intent and hands it to the registered launcher, so the result comes back through
     * startForProfileImageResult.
     */
    fun uploadProfilePic(){
            // The dialog stays up across the camera screen. The result handler closes it on error
            // or cancel, and the upload's callbacks close it otherwise.
            Alert.showProgressDialog(context)
            ImagePicker.with(this)
                .crop()	    			//Crop image(Optional)
                .compress(720)			//Final image size will be less than 1 MB(Optional)
                .cameraOnly()
                .createIntent { intent ->
                    startForProfileImageResult.launch(intent)
                }
    }

    /**
     * Registers seven views; onClick tells them apart by id.
     */
    private fun setClickListener() {
        llBack.setOnClickListener(this)
        rlChild.setOnClickListener(this)
        ivEdit.setOnClickListener(this)
        ivEditProfilePic.setOnClickListener(this)
        ivPassportEdit.setOnClickListener(this)

        rlCovidReportProfileYes.setOnClickListener(this)
        rlCovidReporProfiletNo.setOnClickListener(this)
    }

    /**
     * Creates the preference managers, the empty child list and the connectivity receiver.
     * Everything later in the lifecycle relies on these objects existing.
     */
    private fun initViews() {
        tvTitle.text = getString(R.string.profile)
        Alert.setTextViewFonts(context,tvTitle)
        modePrefManager = ModePrefManager(context)
        prefManager = PrefManager(context)
        childList = ArrayList()
        childUri = "".toUri()
        internetConnectionReceiver = InternetConnectionReceiver()
    }

    /**
     * Uses a when on the id; a null view matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llBack -> {
                onBackPressed()
            }
            // Each tap flips the state. For example, the first tap sets hidden to true, shows
            // up_arrow and removes the list; the second tap restores down_arrow and VISIBLE.
            R.id.rlChild -> {
                if (!isChildListHidden) {
                    isChildListHidden = true
                    ivDropDown.setImageDrawable(context.resources.getDrawable(R.drawable.up_arrow))
                    rvChildDetails.visibility = View.GONE
                } else {
                    isChildListHidden = false
                    ivDropDown.setImageDrawable(context.resources.getDrawable(R.drawable.down_arrow))
                    rvChildDetails.visibility = View.VISIBLE
                }
            }

            R.id.ivEdit ->{
                startActivity(Intent(context,UpdatePhoneNumberSecurityMethod::class.java))
            }

            // Resets the target to the user's own photo, because an earlier child tap may have
            // left an index here.
            R.id.ivEditProfilePic ->{
                childPosition = -1
                uploadProfilePic()
            }
            R.id.ivPassportEdit ->{

            }
            // Works with the next branch as a two-choice pair. "No" checks its own icon, unchecks
            // "Yes", shows the sub text, and hides the upload heading and the result list.
            R.id.rlCovidReporProfiletNo ->{
                ivCovidReportProfileNo.setImageResource(R.drawable.ic_check)
                ivCovidReportProfileYes.setImageResource(R.drawable.ic_uncheck)
                setViewVisibility(tvSubCovidTestProfile,true)
                setViewVisibility(tvUploadCovidResultProfileHeading,false)
                setViewVisibility(rvParentChildCovidResult,false)
            }
            // This is the mirror of the "No" branch: it checks "Yes" and shows the upload heading
            // and list in place of the sub text.
            R.id.rlCovidReportProfileYes ->{
                ivCovidReportProfileYes.setImageResource(R.drawable.ic_check)
                ivCovidReportProfileNo.setImageResource(R.drawable.ic_uncheck)
                setViewVisibility(tvSubCovidTestProfile,false)
                setViewVisibility(tvUploadCovidResultProfileHeading,true)
                setViewVisibility(rvParentChildCovidResult,true)
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
     */
    fun setViewVisibility(view: View, isVisible:Boolean){
        if (isVisible){
            view.visibility = View.VISIBLE
        }else{
            view.visibility = View.GONE
        }
    }

    /**
     * Sends the chosen image as a multipart upload. The id part identifies whose photo changes,
     * and the image is sent as the part named "profile".
     */
    private fun callUpdateProfilePicApi(data : Uri?){
        val apiService: ApiInterface =
            APIClient.getClient().create(ApiInterface::class.java)
        // A negative childPosition uploads against the stored user_id; otherwise the id comes from the
        // child at that list position.
        if (childPosition<0){
            idRequestBody = (prefManager.getPreferenceData(SharedPreferencesKey.USER_ID).toString())
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        }else{
            idRequestBody = (childList[childPosition].user_id)
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        }

        // The Uri's path is read directly as a local file path, and the file's own name becomes
        // the uploaded file name.
        val file = File(data?.path)
        val requestFile = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        val body = MultipartBody.Part.createFormData("profile", file.getName(), requestFile)

        val listCall: Call<ResponseBody> =
            apiService.updateProfilePic(idRequestBody!!,body)
        listCall.enqueue(object : Callback<ResponseBody>{
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // Expects a body with an update_user_image object that holds a string "error"
                    // and a "url". A missing body, a missing key or bad JSON throws and lands in
                    // the catch.
                    val jsonObject = JSONObject(response.body()!!.string()).getJSONObject("update_user_image")
                    // Only the exact string "false" counts as success. Any other value skips the
                    // update, but the dialog is still closed below with no message.
                    if(jsonObject.getString("error")=="false"){
                        if (childPosition<0){
                            // For the user's own photo, the progress bar is shown while Glide
                            // loads the returned URL into the round image. The listener receives
                            // the activity.
                            pbProfile.visibility = View.VISIBLE
                            Glide.with(context)
                                .load(jsonObject.getString("url"))
                                .listener(ProfilePicRequestListener(this@ProfileActivity))
                                .into(rivProImage)
                        }
                        else{
                            // For a child, the new URL is stored on that child's model. Then the
                            // whole list is redrawn, so the row picks up the new photo.
                            childList[childPosition].childphotoUrl =
                                jsonObject.getString("url")
                            childAdapter.notifyDataSetChanged()
                        }
                    }
                    // The dialog from uploadProfilePic is closed here after the body parses, or in
                    // the catch below.
                    Alert.dismissDialog()
                }catch (e :Exception){
                    Alert.dismissDialog()
                    Alert.showToast(context, getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A network failure closes the dialog that uploadProfilePic opened and shows the
                // generic error toast.
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }

        })
    }

    /**
     * Registered in a property initializer, which runs while the activity is being constructed;
     * the Activity Result API requires registration before the activity is started.
     */
    private val startForProfileImageResult =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            val resultCode = result.resultCode
            val data = result.data

            // Each outcome must close the dialog opened in uploadProfilePic. On success the upload
            // callbacks close it; the error and cancel branches close it right here.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // The picked image's Uri goes to the upload. childPosition already holds the target.
                    callUpdateProfilePicApi(result.data?.data)
                    // Logs a fixed marker whatever the target, including when the target is the
                    // user's own photo.
                    Alert.showLog("IsChild","Yes")
                }
                ImagePicker.RESULT_ERROR -> {
                    Alert.dismissDialog()
                    // Shows the picker's own error text for the result intent.
                    Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
                }
                else -> {
                    Alert.dismissDialog()
                }
            }
        }

    /**
     * Reads the mode every time the screen resumes, so a mode change made elsewhere shows up on
     * return. Any stored value other than LIGHT_MODE, including none, selects dark mode.
     */
    override fun onResume() {
        super.onResume()
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            setLightMode()
        } else {
            setDarkMode()
        }
        // Registering here and unregistering in onPause keeps the pair balanced, so the receiver
        // is never registered twice or left registered while paused.
        registerReceiver(internetConnectionReceiver,IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }

    /**
     * Sets only the toolbar, scroll background and status bar colors.
     */
    private fun setLightMode() {
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorAccent))
        nested.setBackgroundColor(resources.getColor(R.color.colorWhite))
        Alert.setStatusBarColorLightMode(this)
    }

    /**
     * Makes the text and icons white on the darker toolbar and background colors, and tints the
     * photo progress spinner white to match.
     */
    private fun setDarkMode() {
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        nested.setBackgroundColor(resources.getColor(R.color.colorAccent))

        tvUserName.setTextColor(resources.getColor(R.color.colorWhite))
        ivContact.setColorFilter(resources.getColor(R.color.colorWhite))
        ivEdit.setColorFilter(resources.getColor(R.color.colorWhite))
        ivEmail.setColorFilter(resources.getColor(R.color.colorWhite))
        ivGender.setColorFilter(resources.getColor(R.color.colorWhite))
        ivDOB.setColorFilter(resources.getColor(R.color.colorWhite))
        ivChildDetails.setColorFilter(resources.getColor(R.color.colorWhite))
        ivDropDown.setColorFilter(resources.getColor(R.color.colorWhite))

        ivPassportNumber.setColorFilter(resources.getColor(R.color.colorWhite))
        ivPassportEdit.setColorFilter(resources.getColor(R.color.colorWhite))

        tvGender.setTextColor(resources.getColor(R.color.colorWhite))
        tvPhone.setTextColor(resources.getColor(R.color.colorWhite))
        tvDOB.setTextColor(resources.getColor(R.color.colorWhite))
        tvEmail.setTextColor(resources.getColor(R.color.colorWhite))
        tvChildDetails.setTextColor(resources.getColor(R.color.colorWhite))

        tvHaveYouGotCovidProfileReport.setTextColor(resources.getColor(R.color.colorWhite))
        tvUploadCovidResultProfileHeading.setTextColor(resources.getColor(R.color.colorWhite))

        tvCovidReportProfileYes.setTextColor(resources.getColor(R.color.colorWhite))
        tvCovidReportProfileNo.setTextColor(resources.getColor(R.color.colorWhite))

        tvPassportNumber.setTextColor(resources.getColor(R.color.colorWhite))

        pbProfile.indeterminateTintList = ContextCompat.getColorStateList(context, R.color.colorWhite)
        Alert.setStatusBarColorDarkMode(this)
    }
}
