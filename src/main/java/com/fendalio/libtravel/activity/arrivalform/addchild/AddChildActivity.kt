/*
 * Collects a child's name, date of birth, gender and a camera photo, then uploads them in one
 * multipart request and hands the server's child id back to the calling screen. onCreate builds
 * the views, the gender dropdown, the click listeners and optional dark colors. The edit-image
 * button opens the picker, and its result callback stores resultUri and sets isChildImageAdded.
 * Submit runs the validation first and only then calls callAddChildApi, which reads resultUri, so
 * a photo must have been picked. A successful response returns RESULT_OK with the entered fields
 * plus child_id, and the activity finishes.
 */
package com.fendalio.libtravel.activity.arrivalform.addchild

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.github.dhaval2404.imagepicker.ImagePicker
import com.makeramen.roundedimageview.RoundedImageView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("DEPRECATION")
class AddChildActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener {

    /**
     * Refers to the activity itself; it is passed to the mode preferences, the date picker and the
     * progress dialog.
     */
    var context: Context = this@AddChildActivity
    lateinit var rivChildImage: RoundedImageView
    lateinit var llBack: LinearLayout
    lateinit var et_name: EditText
    lateinit var tvChildDateofBirth: TextView
    lateinit var btn_submit: Button
    lateinit var autoGender: AutoCompleteTextView
    lateinit var genderList: ArrayList<String>
    /**
     * Assigned only by the picker callback on RESULT_OK, and callAddChildApi reads it with no
     * check, so it must be set before an upload starts.
     */
    lateinit var resultUri: Uri
    lateinit var imageFile: File
    lateinit var part: MultipartBody.Part
    /**
     * Turns true once a picked image comes back with RESULT_OK and is never set back to false; the
     * flag is passed into the submit validation.
     */
    var isChildImageAdded: Boolean = false


    lateinit var prefManager: PrefManager
    lateinit var tvTitle: TextView
    lateinit var ivEditChild: ImageView
    lateinit var modePrefManager: ModePrefManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_child)
        initView()
    }

    private fun initView(){
        prefManager = PrefManager(this@AddChildActivity)
        rivChildImage = findViewById(R.id.rivChildImage)
        llBack = findViewById(R.id.llBack)
        et_name = findViewById(R.id.et_name)
        tvChildDateofBirth = findViewById(R.id.tvChildDateofBirth)
        tvTitle = findViewById(R.id.tvTitle)
        btn_submit = findViewById(R.id.btn_submit)
        autoGender = findViewById(R.id.autoGender)
        ivEditChild = findViewById(R.id.ivEditChild)
        // A touch listener rather than typing drives this field: every touch hides the keyboard
        // and opens the full option list.
        autoGender.setOnTouchListener(this)
        tvTitle.text= getString(R.string.child_details)

        genderList = ArrayList()
        genderList.add(getString(R.string.male))
        genderList.add(getString(R.string.female))
        genderList.add(getString(R.string.others))

        setChildGenderAdapter();
        setClickListener();

        modePrefManager= ModePrefManager(context)
        // Any exception while reading the mode preference is ignored, which leaves the default
        // light colors in place.
        try{
            if(modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE)==Constants.DARK_MODE)
            {
                setDarkMode()
            }
        }
        catch (e: Exception){
        }

    }

    private fun setDarkMode(){
        val rlToolbar:RelativeLayout=findViewById(R.id.rlToolbar)
        val llMainAddChildBkgrd:LinearLayout=findViewById(R.id.llMainAddChildBkgrd)
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        llMainAddChildBkgrd.setBackgroundColor(resources.getColor(R.color.colorAccent))
    }

    private fun setClickListener(){
        llBack.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        ivEditChild.setOnClickListener(this)
        tvChildDateofBirth.setOnClickListener(this)
    }

    private fun setChildGenderAdapter() {
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_dropdown_item_1line, genderList
        )
        autoGender.setAdapter(adapter)
        // Choosing an item only closes the keyboard; the AutoCompleteTextView writes the chosen
        // text into the field by itself.
        autoGender.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                Alert.hideKeyBoard(this@AddChildActivity)

            }
    }

    override fun onClick(view: View){
        when(view.id){
            R.id.llBack -> {
                onBackPressed()
            }
            R.id.ivEditChild -> {
                // The dialog shown here is closed at the end of the picker callback, whatever the
                // result code is.
                Alert.showProgressDialog(this@AddChildActivity)
                // The picker only takes a new photo from the camera and adds a crop step; the
                // library builds the Intent, and the registered launcher starts it.
                ImagePicker.with(this).crop().compress(720).cameraOnly().createIntent { intent ->
                    startForProfileImageResult.launch(intent)
                }
            }
            R.id.tvChildDateofBirth -> {
                try {
                    // Any exception from the date picker is swallowed, and the field keeps its
                    // previous text.
                    Alert.showDatePicker(context, tvChildDateofBirth,12,true);
                } catch (e: Exception) {
                }
            }
            R.id.btn_submit -> {
                // All text values are trimmed before validation, and the request is sent only when
                // the check returns true.
                if (Alert.checkAddChildValidations(view, this@AddChildActivity, et_name.text.toString().trim(), tvChildDateofBirth.text.toString().trim(), autoGender.text.toString().trim(), isChildImageAdded)){
                    callAddChildApi()
                }
            }

        }
    }

    private fun callAddChildApi(){
        Alert.showProgressDialog(context)
        val apiInterface = APIClient.getClient().create(ApiInterface::class.java)
        // Each text value travels as its own multipart/form-data body, and the user id is read
        // from preferences and turned into a string.
        val user_id = prefManager.getPreferenceData(SharedPreferencesKey.USER_ID).toString().toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val name= et_name.text.toString().trim().toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val dob= tvChildDateofBirth.text.toString().trim().toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val gender= autoGender.text.toString().trim().toRequestBody("multipart/form-data".toMediaTypeOrNull())

        // The picked Uri's path is used directly as a file path; path!! throws if the Uri has no
        // path component.
        imageFile = File(resultUri.path!!)
        val imageBody = imageFile.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        // The image is sent under the form field child_image, using the file's own name.
        part = MultipartBody.Part.createFormData("child_image", imageFile.name, imageBody)

        val call = apiInterface.addChild(user_id,name,dob,gender,part)
        // enqueue sends the request asynchronously, and Retrofit on Android delivers these
        // callbacks on the main thread, so the views can be read here.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    Alert.dismissDialog()
                    // body() is null for a non-2xx response, so the !! throws and the catch shows
                    // the error toast. The dialog is already closed by the line above.
                    val respo = response.body()!!.string()

                    val jsonObj = JSONObject(respo)
                    val error = jsonObj.getString("error")
                    // org.json's getString also turns a boolean false into the string "false", so
                    // either JSON form passes this check.
                    if (error == "false") {
                        val output_data = jsonObj.getJSONObject("data")
                        val intent= Intent()
                        intent.putExtra("dob",tvChildDateofBirth.text.toString().trim())
                        intent.putExtra("gender",autoGender.text.toString().trim())
                        intent.putExtra("name",et_name.text.toString().trim())
                        // child_id comes from data.id in the response; the other three extras
                        // repeat the values that were submitted.
                        intent.putExtra("child_id",output_data.getString("id"))
                        setResult(RESULT_OK,intent)
                        finish()
                    } else {
                        val message = jsonObj.getString("message")
                        Alert.showToast(this@AddChildActivity, message)
                    }

                } catch (ex: Exception) {
                    // A null body, malformed JSON or a missing error, message, data or id key all
                    // end up here with the generic message.
                    Alert.showToast(this@AddChildActivity, getString(R.string.something_went_wrong))
                }
            }
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // On a network failure the dialog is only dismissed, and the user gets no message.
                Alert.dismissDialog()
            }

        })

    }

    /**
     * Declared as a property initializer so the launcher is registered while the activity is being
     * constructed, because the Activity Result API requires registration before the activity is
     * started.
     */
    private val startForProfileImageResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        val resultCode = result.resultCode
        val data = result.data
        if (resultCode == Activity.RESULT_OK) {
            //Image Uri will not be null for RESULT_OK
            resultUri = data?.data!!
            isChildImageAdded = true
            rivChildImage.setImageURI(resultUri)
            Alert.showLog("IsChild","Yes")
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT).show()
        }
        // Closes the dialog opened at the image button, whichever branch above ran.
        Alert.dismissDialog()
    }

    /**
     * This runs for every touch event (down, move and up), so showDropDown can be called several
     * times in one tap. Returning true consumes the event, so the field's own touch handling does
     * not run.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        Alert.hideKeyBoard(this@AddChildActivity)
        autoGender.showDropDown()
        return true
    }
}
