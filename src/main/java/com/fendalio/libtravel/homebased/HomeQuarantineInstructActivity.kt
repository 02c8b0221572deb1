/*
 * Shows a questionnaire handed in through the intent, collects the answers, and sends them to the
 * server as a home quarantine request, optionally with a photo of a national ID card. The adapter
 * callback changes the shared question list in place. The submit handler checks that list and
 * turns it into `jsonArray`. A confirmation dialog then lets the user attach an image through an
 * image-picker result launcher, which sets `resultUri` and `isNationalIDCardSelected`. Only after
 * that does `sendHomeQuarantineRequestApi` read those fields and pick either the multipart call or
 * the plain call. So `jsonArray` must be built before the dialog opens, and the flag must be set
 * before the upload reads `resultUri`.
 */
package com.fendalio.libtravel.homebased

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.dhaval2404.imagepicker.ImagePicker
import com.fendalio.libtravel.R
import com.fendalio.libtravel.homebased.adapter.HomeBasedInstructionAdapter
import com.fendalio.libtravel.homebased.model.HomeBasedInstructModel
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
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeQuarantineInstructActivity : AppCompatActivity(), View.OnClickListener {
    var rlToolbar: RelativeLayout? = null
    var llHomQuarantineInstruct: LinearLayout? = null
    var rvHomeQuarantineInstruct: RecyclerView? = null
    var llBack: LinearLayout? = null
    var tvTitle: TextView? = null
    var btnSubmitInstruct: Button? = null
    /**
     * Holds the answers built by the submit handler and read by the send method, so it stays null
     * until a submit has passed validation.
     */
    var jsonArray: JSONArray? = null
    var context: Context = this
    /**
     * Starts empty and is replaced by the intent extra when present. With no extra, validation
     * passes at once and an empty array is sent.
     */
    var homeQuarantineIntructList: ArrayList<HomeBasedInstructModel> = ArrayList()
    var prefManager: PrefManager? = null
    var apiInterface: ApiInterface? = null
    var apiCall: Call<ResponseBody>? = null
    var modePrefManager: ModePrefManager? = null
    /**
     * Chooses which API call is used. It is cleared each time the dialog opens and set to true
     * only by a successful picker result.
     */
    var isNationalIDCardSelected = false
    /**
     * Read only when `isNationalIDCardSelected` is true, which the picker result sets in the same
     * step as this field, so it is initialised whenever it is read.
     */
    lateinit var resultUri: Uri
   lateinit var compressedImage: File
    lateinit var part: MultipartBody.Part
    lateinit var ivNationalIdCard: ImageView
    /**
     * Recreated on every valid submit, so each dialog starts with its default image and listeners.
     */
    lateinit var homeQuarantineRequestDialog: Dialog
    val REQUEST_IMAGE = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_quarantine_instruct)
        initView()
    }

    private fun initView() {
        // Assigned here, but the send method creates and uses its own local client.
        apiInterface = APIClient.getClient().create(ApiInterface::class.java)
        prefManager = PrefManager(context)
        modePrefManager = ModePrefManager(context)
        rlToolbar = findViewById(R.id.rlToolbar)
        rvHomeQuarantineInstruct = findViewById(R.id.rvHomeQuarantineInstruct)
        llBack = findViewById(R.id.llBack)
        tvTitle = findViewById(R.id.tvTitle)
        btnSubmitInstruct = findViewById(R.id.btnSubmitInstruct)
        rvHomeQuarantineInstruct?.layoutManager = LinearLayoutManager(context)
        tvTitle?.text = getString(R.string.questionnaire)
        // The extra is cast without a check, so it must be an ArrayList of HomeBasedInstructModel.
        if (intent.hasExtra("list")) {
            homeQuarantineIntructList =
                intent.getSerializableExtra("list") as ArrayList<HomeBasedInstructModel>
        }
        setOnClickListener()
        setHomeQuarantineAdapter()

        // Any stored mode other than LIGHT_MODE, including an unset preference, leads to the dark
        // styling.
        when {
            modePrefManager?.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE -> {
                setLightMode()
            }
            else -> {
                setDarkMode()

            }
        }
    }

    private fun setOnClickListener() {
        llBack?.setOnClickListener(this)
        btnSubmitInstruct?.setOnClickListener(this)
    }

    private fun setHomeQuarantineAdapter() {
        val homeBasedInstructionAdapter =
            HomeBasedInstructionAdapter(context, homeQuarantineIntructList)
        rvHomeQuarantineInstruct?.adapter = homeBasedInstructionAdapter
        homeBasedInstructionAdapter.setClickOnHomebasedIntructMain(object :
            HomeBasedInstructionAdapter.homeBasedIntructInterface {
            // Makes the choice in a question exclusive: every option in question parentPos is
            // cleared and marked as entered, then only the tapped one is selected. For example,
            // with three options and a tap on index 2, the states become false, false, true and
            // all three isValueEntered become "true", which is what checkValidation tests.
            override fun passSelectedOptionValue(parentPos: Int, position: Int) {
                for (i in 0 until homeQuarantineIntructList[parentPos].questionOptionList.size) {
                    homeQuarantineIntructList[parentPos].questionOptionList[i].isSelected = false
                    homeQuarantineIntructList[parentPos].questionOptionList[i].isValueEntered =
                        true.toString()
                }
                homeQuarantineIntructList[parentPos].questionOptionList[position].isSelected =
                    true
                // Refreshes the whole list, because options in the tapped question change as well
                // as the tapped row.
                homeBasedInstructionAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun setLightMode() {
        rlToolbar?.setBackgroundColor(resources.getColor(R.color.colorAccent))
        Alert.setStatusBarColorLightMode(this)
    }

    private fun setDarkMode() {
        Alert.setStatusBarColorDarkMode(this)
        rlToolbar?.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        llHomQuarantineInstruct?.setBackgroundColor(resources.getColor(R.color.colorAccent))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llBack -> {
                onBackPressed()
            }
            // Builds one JSON object per question, in list order, each keyed by question_id.
            R.id.btnSubmitInstruct -> {
                if (checkValidation()) {
                    jsonArray = JSONArray()
                    for (parentPos in 0 until homeQuarantineIntructList.size) {
                        val questionJson = JSONObject()
                        questionJson.put(
                            "question_id",
                            homeQuarantineIntructList[parentPos].questionId
                        )
                        // For choice questions, the id of the first selected option is sent as
                        // subjective_answer. If no option is selected, the key is left out for
                        // that question.
                        if (homeQuarantineIntructList[parentPos].isMultipleChoice) {
                            for (i in homeQuarantineIntructList[parentPos].questionOptionList.indices) {
                                if (homeQuarantineIntructList[parentPos].questionOptionList[i].isSelected) {
                                    questionJson.put(
                                        "subjective_answer",
                                        homeQuarantineIntructList[parentPos].questionOptionList[i].id
                                    )
                                    break
                                }
                            }
                        } else {
                            // Free-text questions send the typed answer as it stands.
                            questionJson.put(
                                "subjective_answer",
                                homeQuarantineIntructList[parentPos].answer
                            )
                        }
                        jsonArray?.put(questionJson)
                    }
                    // Opens the dialog only after jsonArray is complete, because confirming in it
                    // sends that array.
                    showHomeQuarantineRequestDialog()
                }
            }
        }
    }

    /**
     * Returns false at the first incomplete question, with a single toast. A choice question
     * counts as complete only when every one of its options has a non-empty isValueEntered, which
     * the adapter callback sets for all options at once. A free-text question needs a non-null,
     * non-empty answer.
     */
    private fun checkValidation(): Boolean
    {
        for (i in homeQuarantineIntructList.indices) {

            if (homeQuarantineIntructList[i].isMultipleChoice) {
                for (valuePos in homeQuarantineIntructList[i].questionOptionList.indices) {
                    if (homeQuarantineIntructList[i].questionOptionList[valuePos].isValueEntered.isEmpty()) {
                        Alert.showToast(context, "All options are required")
                        return false
                    }
                }
            } else {
                if (homeQuarantineIntructList[i].answer.isNullOrEmpty()) {
                    Alert.showToast(context, "All options are required")
                    return false
                }
            }
        }
        return true
    }

    private fun showHomeQuarantineRequestDialog() {
        // Clears the flag so that an image picked in an earlier dialog is not uploaded unless the
        // user picks one again.
        isNationalIDCardSelected = false
        homeQuarantineRequestDialog = Dialog(context)
        homeQuarantineRequestDialog.setContentView(R.layout.home_based_quarantine_request_dialog)
        homeQuarantineRequestDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        homeQuarantineRequestDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        homeQuarantineRequestDialog.window!!.attributes.gravity = Gravity.CENTER
        var tvYes: TextView = homeQuarantineRequestDialog.findViewById(R.id.tvYes)
        var tvMessage: TextView = homeQuarantineRequestDialog.findViewById(R.id.tvMessage)
        var tvNo: TextView = homeQuarantineRequestDialog.findViewById(R.id.tvNo)
        var tvOptional: TextView = homeQuarantineRequestDialog.findViewById(R.id.tvOptional)
        var tvDialogTitle: TextView = homeQuarantineRequestDialog.findViewById(R.id.tvDialogTitle)
        var btSelectNationalCard: Button =
            homeQuarantineRequestDialog.findViewById(R.id.btSelectNationalCard)
        var llDialog: LinearLayout = homeQuarantineRequestDialog.findViewById(R.id.llDialog)
        ivNationalIdCard = homeQuarantineRequestDialog.findViewById(R.id.ivNationalIdCard)

        // Opens the picker only when the permission helper returns true.
        btSelectNationalCard.setOnClickListener {
            Alert.strictMode()
            if (Alert.checkCameraStoragePermissions(context, this@HomeQuarantineInstructActivity)) {
                showImagePickerOptions()
            }
        }

      // Restyles the dialog only when the stored mode is exactly DARK_MODE.
      if (modePrefManager?.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.DARK_MODE) {
          llDialog.setBackgroundColor(getColor(R.color.colorAccent))
          tvDialogTitle.setBackgroundColor(getColor(R.color.colorToolbarDark))
          tvMessage.setTextColor(getColor(R.color.colorWhite))
          tvOptional.setTextColor(getColor(R.color.colorWhite))
          ivNationalIdCard.setImageResource(R.drawable.id_card_white)
      }
        tvNo.setOnClickListener {
            homeQuarantineRequestDialog.dismiss()
        }
        // Dismisses the dialog before sending, so the progress dialog shown by the send method is
        // the only one on screen.
        tvYes.setOnClickListener {
            homeQuarantineRequestDialog.dismiss()
            sendHomeQuarantineRequestApi()
        }
            homeQuarantineRequestDialog.show()
    }

    private fun sendHomeQuarantineRequestApi() {
        Alert.showProgressDialog(context)
        var userId: RequestBody? = null
        var question_json_data: RequestBody? = null
        var apiInterface: ApiInterface? = null

        // The user id is turned into text with toString on the stored preference and wrapped as a
        // form-data part.
        userId = prefManager?.getPreferenceData(SharedPreferencesKey.USER_ID).toString()
            .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        question_json_data = jsonArray.toString()
            .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        apiInterface = APIClient.getClient().create(ApiInterface::class.java)
        // With an image, the id, the image file under the field name "image" and the JSON text go
        // as multipart parts. Otherwise the same id and JSON are passed as plain strings to the
        // other endpoint.
        if(isNationalIDCardSelected)
        {
            // Builds the File from the URI's path, so it relies on the picker result being a
            // file-path URI.
            compressedImage = File(resultUri.path)
            val requestFile = compressedImage.asRequestBody("multipart/form-data".toMediaTypeOrNull())

            part = MultipartBody.Part.createFormData("image", compressedImage.name, requestFile)

            apiCall = apiInterface?.sendHomeQuarantineRequestWithNationalIDCard(userId, part, question_json_data)

        }
        else
        {
            apiCall = apiInterface?.sendHomeQuarantineRequest(prefManager?.getPreferenceData(SharedPreferencesKey.USER_ID).toString(), jsonArray.toString())
        }



        apiCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // Expects an object under "Home Quarantine Request" with a "message". A null
                    // body, invalid JSON or a missing key lands in the catch. There the dialog
                    // closes, the failure message shows and the screen stays open for another try.
                    var responseObject = JSONObject(response.body()?.string())
                    Alert.showLog("Response", responseObject.toString())
                    val jsonObject = responseObject.getJSONObject("Home Quarantine Request")
                    val message = jsonObject.getString("message")
                    Alert.showLongToast(context, message)
                    Alert.dismissDialog()
                    // Closes the screen only after the server message has been read and shown.
                    onBackPressed()
                } catch (ex: Exception) {
                    Alert.dismissDialog()
                    Alert.showLog("exception-->", ex.localizedMessage)
                    Alert.showToast(context, getString(R.string.something_went_wrong))
                }
            }
            // On network failure the progress dialog closes and the failure message shows.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * Offers two sources in a fixed order. Index 0 opens the camera and index 1 the gallery, and
     * both crop and compress before returning a result to startForProfileImageResult.
     */
    private fun showImagePickerOptions() {
        val pictureDialog = AlertDialog.Builder(context)
        pictureDialog.setTitle(context.getString(R.string.select_image_source))
        val pictureDialogItems = arrayOf(
            context.getString(R.string.lbl_take_camera_picture),
            context.getString(R.string.lbl_choose_from_gallery)
        )
        pictureDialog.setItems(
            pictureDialogItems
        ) { dialog, which ->
            when (which) {
                0 -> {
                    // Only the camera choice shows a progress dialog here. The result callback
                    // dismisses it.
                    Alert.showProgressDialog(this@HomeQuarantineInstructActivity)
                    ImagePicker
                        .with(this)
                        .crop()
                        .compress(720)
                        .cameraOnly()
                        .createIntent { intent ->
                            startForProfileImageResult.launch(
                                intent
                            )
                        }
                }
                1 -> {
                    ImagePicker
                        .with(this)
                        .crop()
                        .compress(720)
                        .galleryOnly()
                        .createIntent { intent ->
                            startForProfileImageResult.launch(
                                intent
                            )
                        }
                }
            }
        }
        pictureDialog.show()
    }

    /**
     * Registered as a property initialiser so that registration happens while the activity is
     * being created, before it starts, as the Activity Result API requires.
     */
    val startForProfileImageResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val resultCode = result.resultCode
            val data = result.data
            when (resultCode) {
                // A successful result with data stores the URI, marks the card as selected and
                // shows it as a preview. A successful result without data changes nothing.
                RESULT_OK -> {
                    if (data != null) {
                        resultUri = data.data!!
                        isNationalIDCardSelected = true
                        ivNationalIdCard.setImageURI(resultUri)
                    }
                }
                // Shows the error text that the image picker reports for the returned data.
                ImagePicker.RESULT_ERROR -> {
                    Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
                }
                else -> {
                    Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT).show()
                }
            }
            // Runs after every outcome, so the progress dialog opened for the camera choice is
            // closed whether the pick succeeded, failed or was cancelled.
            Alert.dismissDialog()
        }
}
