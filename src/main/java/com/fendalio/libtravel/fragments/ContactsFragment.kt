/*
 * Fetches a list of support contacts from the network, shows them in a RecyclerView whose taps
 * open the dialer or an email chooser, and offers a contact-us form dialog with an optional image
 * attachment. onViewCreated binds the views and starts getContacts, whose async callback parses
 * the JSON into contactsList and then calls setAdapter to wire the row tap handlers. onResume
 * picks the background colour from the stored mode each time the fragment returns. The dialog's
 * view fields are bound only in showContactUsDialog, so the choose-file click and the image result
 * callback depend on that dialog having been opened first. A picked image is kept in contactFile
 * and passed along when the form is submitted.
 */
package com.fendalio.libtravel.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.dhaval2404.imagepicker.ImagePicker
import com.hbb20.CountryCodePicker
import com.fendalio.libtravel.R
import com.fendalio.libtravel.adapter.ContactsAdapter
import com.fendalio.libtravel.model.ContactModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface
import java.io.File
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is the click listener for both btnCustomerSupport and the dialog's tvChooseFile,
 * and onClick tells them apart by view id.
 */
class ContactsFragment : Fragment(), View.OnClickListener {

    lateinit var rvContacts: RecyclerView
    lateinit var modePrefManager: ModePrefManager
    lateinit var prefManager: PrefManager
    lateinit var contactsAdapter: ContactsAdapter
    /**
     * Each successful getContacts response appends to this list, and nothing shown clears it; the
     * adapter is built over this same list, so a row position indexes it directly.
     */
    var contactsList: ArrayList<ContactModel> = ArrayList()
    lateinit var llBase: RelativeLayout
    lateinit var btnCustomerSupport: Button
    /**
     * This field and the four below are lateinit and are assigned only in showContactUsDialog, so
     * reading them before the dialog first opens throws UninitializedPropertyAccessException.
     */
    lateinit var contactUsDialog: Dialog
    lateinit var tvChooseFile: TextView
    lateinit var tvFileName: TextView
    lateinit var etMessage: EditText
    lateinit var tvMessageWord: TextView
    /**
     * Stays null until an image result arrives and is not reset when the dialog closes, so a later
     * submit sends the last picked file unless a new pick replaces it.
     */
    var contactFile: File? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run first because setAdapter, called from the getContacts callback, uses
        // rvContacts.
        initViews(view)
        getContacts()
    }

    private fun initViews(view: View) {
        // activity!! throws if the fragment is detached; during onViewCreated it is attached.
        modePrefManager = ModePrefManager(activity!!)
        prefManager = PrefManager(activity!!)
        rvContacts = view.findViewById(R.id.rvContacts)
        llBase = view.findViewById(R.id.llBase)
        btnCustomerSupport = view.findViewById(R.id.btnCustomerSupport)

        setClickListener()
    }

    private fun setClickListener() {
        btnCustomerSupport.setOnClickListener(this)
    }

    private fun getContacts() {
        // The progress dialog shown here is dismissed in both onResponse and onFailure.
        activity?.let { Alert.showProgressDialog(it) }
        val apiService = APIClient.getClient().create(ApiInterface::class.java)
        val call = apiService.getContacts()
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    Alert.dismissDialog()
                    // A response without a body yields the text "null". JSONObject cannot parse
                    // it, so control goes straight to the catch, which shows an error toast.
                    val jsonResponseString = response.body()?.string()
                    val json = JSONObject(jsonResponseString.toString())
                    // getJSONArray throws when the "Contact" key is missing, which jumps to the
                    // catch and its toast.
                    val contactArray =
                        JSONArray(json.getJSONArray("Contact").toString())
                    // An empty "Contact" array adds nothing, and setAdapter still shows an empty
                    // list. getString throws when a key is absent, which leaves the loop before
                    // setAdapter runs and shows an error toast.
                    for (i in 0..contactArray.length() - 1) {
                        // Every field is read from the same element i with getString, which turns
                        // a non-string value into text and throws only when the key is absent.
                        val phone1 = contactArray.getJSONObject(i).getString("phone1")
                        val phone2 = contactArray.getJSONObject(i).getString("phone2")
                        val email1 = contactArray.getJSONObject(i).getString("email1")
                        val email2 = contactArray.getJSONObject(i).getString("email2")
                        val phoneTitle = contactArray.getJSONObject(i).getString("phone_title")
                        val emailTitle = contactArray.getJSONObject(i).getString("email_title")
                        contactsList.add(
                            ContactModel(
                                phone1,
                                phone2,
                                email1,
                                email2,
                                phoneTitle,
                                emailTitle
                            )
                        )
                    }

                    setAdapter()

                } catch (e: Exception) {
                    // The let skips the toast when the fragment is no longer attached to an
                    // activity.
                    activity?.let { Alert.showToast(it, getString(R.string.something_went_wrong)) }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                try {
                    Alert.dismissDialog()
                    // requireActivity throws when the fragment is detached; the empty catch then
                    // swallows it, so no toast appears.
                    Alert.showToast(requireActivity(), getString(R.string.something_went_wrong))
                } catch (exception: Exception) {
                }
            }
        })
    }

    /**
     * Called only from onResume, which sets llBase before it runs because initViews runs in
     * onViewCreated.
     */
    private fun setLightMode() {
        llBase.setBackgroundColor(resources.getColor(R.color.colorWhite))
    }

    private fun setDarkMode() {
        llBase.setBackgroundColor(resources.getColor(R.color.colorAccent))
    }

    private fun setAdapter() {
        // A new adapter replaces any earlier one each time a response arrives.
        contactsAdapter = ContactsAdapter(activity!!, contactsList)
        rvContacts.layoutManager = LinearLayoutManager(context)
        rvContacts.adapter = contactsAdapter
        // Each callback gets the tapped row position and reads the matching entry of contactsList.
        contactsAdapter.setClickOnInterface(object : ContactsAdapter.itemClickListener {
            override fun onContact1Click(postion: Int) {
                val intent = Intent(Intent.ACTION_DIAL)
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call; trim turns " 123 " into "tel:123".
                intent.data = Uri.parse("tel:${contactsList.get(postion).phone1.trim()}")
                startActivity(intent)
            }

            override fun onContact2Click(postion: Int) {
                // Unlike the first number, any exception here, such as no app handling the intent,
                // is swallowed silently.
                try {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:${contactsList.get(postion).phone2.trim()}")
                    startActivity(intent)
                } catch (e: Exception) {

                }
            }

            override fun onEmail1Click(postion: Int) {
                // ACTION_SEND with EXTRA_EMAIL as a one-element array and type message/rfc822 asks
                // for an email app, and the chooser lets the user pick one.
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.putExtra(
                    Intent.EXTRA_EMAIL,
                    arrayOf(contactsList.get(postion).email1.trim())
                )
                emailIntent.putExtra(Intent.EXTRA_TEXT, "")
                emailIntent.type = "message/rfc822"
                startActivity(
                    Intent.createChooser(
                        emailIntent,
                        getString(R.string.choose_an_email_client)
                    )
                )
            }

            override fun onEmail2Click(postion: Int) {
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.putExtra(
                    Intent.EXTRA_EMAIL,
                    arrayOf(contactsList.get(postion).email2.trim())
                )
                emailIntent.putExtra(Intent.EXTRA_TEXT, "")
                emailIntent.type = "message/rfc822"
                startActivity(
                    Intent.createChooser(
                        emailIntent,
                        getString(R.string.choose_an_email_client)
                    )
                )
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The mode is read again on every resume, so a mode change made elsewhere shows up when
        // the user returns; any value other than LIGHT_MODE falls to dark.
        val mode = modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE)
        if (mode.equals(Constants.LIGHT_MODE)) {
            setLightMode()
        } else {
            setDarkMode()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_contacts, container, false)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCustomerSupport -> {
                showContactUsDialog()
            }
            R.id.tvChooseFile -> {
                // When the permission check returns false, the click does nothing here.
                if (Alert.checkCameraStoragePermissions(
                        requireActivity(),
                        requireActivity()
                    )
                ) {
                    val options = arrayOf<CharSequence>(
                        getString(R.string.lbl_take_camera_picture),
                        getString(R.string.lbl_choose_from_gallery)
                    )
                    val builder: AlertDialog.Builder? = AlertDialog.Builder(requireActivity())
                    builder?.setTitle(getString(R.string.select_image_source))
                    // Item 0 is the camera, item 1 the gallery
                    builder?.setItems(options) { dialog, item ->
                        if (item == 0) {
                            // Only the camera branch shows a progress dialog, which the result
                            // callback dismisses.
                            Alert.showProgressDialog(requireActivity())
                            // The picked image is cropped and compressed before the result comes
                            // back through startForProfileImageResult.
                            ImagePicker.with(this)
                                .crop()
                                .compress(720)
                                .cameraOnly()
                                .createIntent { intent ->
                                    startForProfileImageResult.launch(intent)
                                }
                        } else if (item == 1) {
                            ImagePicker.with(this)
                                .crop()
                                .compress(720)
                                .galleryOnly()
                                .createIntent { intent ->
                                    startForProfileImageResult.launch(intent)
                                }
                        }
                    }
                    val dialog = builder?.create()
                    dialog?.show()
                }
            }
        }
    }

    /**
     * Registered in a property initializer so that registration happens while the fragment is
     * being created, before it starts, as registerForActivityResult requires.
     */
    val startForProfileImageResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            try {
                val resultCode = result.resultCode
                val data = result.data

                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        //Image Uri will not be null for RESULT_OK
                        val fileUri = data.data!!
                        // The File is built from the path part of the returned Uri, and its name
                        // is shown in the dialog's file-name label.
                        contactFile = File(fileUri.path)
                        tvFileName.text = contactFile?.name;
                    }

                } else if (resultCode == ImagePicker.RESULT_ERROR) {
                    Toast.makeText(requireActivity(), ImagePicker.getError(data), Toast.LENGTH_SHORT)
                        .show()
                } else {
                    // Any result code other than RESULT_OK or the picker's error code, such as a
                    // back press, is reported as a cancelled task.
                    Toast.makeText(requireActivity(), "Task Cancelled", Toast.LENGTH_SHORT).show()
                }
                // Runs after every result code; an exception thrown earlier skips it, because the
                // catch is empty.
                Alert.dismissDialog()
            } catch (e: Exception) {
            }
        }

    private fun showContactUsDialog() {
        // A fresh Dialog is built on every open, so the lateinit view fields, the text watcher and
        // the click listeners are rebound to that dialog's new views.
        contactUsDialog = Dialog(requireActivity())
        contactUsDialog.setContentView(R.layout.contact_us_dialog)
        // A transparent window background together with MATCH_PARENT width and height lets the
        // layout's own background fill the screen.
        contactUsDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contactUsDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        contactUsDialog.window!!.attributes.gravity = Gravity.CENTER
        val btnSubmitContactUs = contactUsDialog.findViewById<Button>(R.id.btSubmitContactUs)
        val tvTitle = contactUsDialog.findViewById<TextView>(R.id.tv_title)
        val etEmailAddress = contactUsDialog.findViewById<EditText>(R.id.etEmailAddress)
        val etFullName = contactUsDialog.findViewById<EditText>(R.id.etName)
        val etPhoneNumber = contactUsDialog.findViewById<EditText>(R.id.etPhoneNumber)
        etMessage = contactUsDialog.findViewById<EditText>(R.id.etMessage)
        val btnClose = contactUsDialog.findViewById<LinearLayout>(R.id.btn_close)
        val rlToolbar = contactUsDialog.findViewById<RelativeLayout>(R.id.rl_toolbar)
        val llMain = contactUsDialog.findViewById<LinearLayout>(R.id.llMain)
        val tvUploadImageHead = contactUsDialog.findViewById<TextView>(R.id.tvUploadImageHead)
        tvChooseFile = contactUsDialog.findViewById<TextView>(R.id.tvChooseFile)
        tvFileName = contactUsDialog.findViewById<TextView>(R.id.tvFileName)
        tvMessageWord = contactUsDialog.findViewById<TextView>(R.id.tvMessageWord)
        var ccpContact = contactUsDialog.findViewById<CountryCodePicker>(R.id.ccpContact)
        tvTitle.text = getString(R.string.contact_us)

        btnClose.setOnClickListener {
            contactUsDialog.dismiss()
        }
        // Routes choose-file taps to the tvChooseFile branch of onClick.
        tvChooseFile.setOnClickListener(this)
        setMessageTextWatcher()
        btnSubmitContactUs.setOnClickListener {
            // Validation gets the typed phone digits without the country code, which is added only
            // after validation passes.
            if (Alert.checkContactUsValidations(
                    btnSubmitContactUs,
                    requireActivity(),
                    etFullName.text.toString().trim(),
                    etEmailAddress.text.toString().trim(),
                    etPhoneNumber.text.toString().trim(),
                    etMessage.text.toString().trim()
                )
            ) {
                Alert.hideKeyBoard(requireActivity())

                // The dialog closes before the request is sent, and contactFile may be null when
                // no image was picked.
                contactUsDialog.dismiss()
                val emailId = etEmailAddress.text.toString().trim()
                val fullName = etFullName.text.toString().trim()
                // The selected code with its plus sign is put in front of the typed digits, so
                // "+1" and "5551234" give "+15551234".
                val phoneNumber = ccpContact.selectedCountryCodeWithPlus + etPhoneNumber.text.toString().trim()
                val message = etMessage.text.toString().trim()
                Alert.callContactUsAPI(requireActivity(), fullName, emailId, phoneNumber, message, contactFile)
            }
        }
        // Dark colours are applied only when the stored mode equals DARK_MODE; otherwise the
        // layout's own colours stay.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.DARK_MODE)) {
            rlToolbar.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
            llMain.setBackgroundColor(resources.getColor(R.color.colorAccent))
            tvMessageWord.setTextColor(resources.getColor(R.color.colorWhite))
            tvUploadImageHead.setTextColor(resources.getColor(R.color.colorWhite))
        }
        contactUsDialog.show()
    }

    /**
     * Called once per dialog, because each dialog has a new etMessage that needs its own watcher.
     */
    private fun setMessageTextWatcher() {
        etMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Counts characters of the whole text, so "hello" shows "5/250"; the watcher
                // itself does not stop input beyond 250.
                tvMessageWord.text = s.toString().length.toString() + "/250"
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }
}
