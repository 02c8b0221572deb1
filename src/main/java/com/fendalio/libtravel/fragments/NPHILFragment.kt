/*
 * Lists the surveys that the stored NPHIL user has submitted and opens a screen to add a new one.
 * onAttach keeps the context, onCreateView inflates the layout, and onViewCreated binds the views,
 * builds the preference managers, wires the add button and starts the list request. A non-empty
 * server reply becomes a RecyclerView adapter whose row taps open the detail screen for that
 * survey. onResume sets the background from the stored mode, and a successful return from the add
 * screen fetches the list again.
 */
package com.fendalio.libtravel.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.nphilServey.NPHILSurveyDetail
import com.fendalio.libtravel.activity.nphilServey.NphilAddSurveyActivity
import com.fendalio.libtravel.activity.nphilServey.model.GetServeyListModel
import com.fendalio.libtravel.activity.nphilServey.model.NphilSubmittedSurveyModel
import com.fendalio.libtravel.adapter.NphilListingAdapter
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface

import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NPHILFragment : Fragment(), View.OnClickListener {

    lateinit var nphilListingAdapter: NphilListingAdapter
    lateinit var prefManager: PrefManager
    lateinit var tvConductSurvey: TextView
    lateinit var rvSurvey: RecyclerView
    /**
     * Set in onAttach and read with !! when the adapter is built, so it must not be used before
     * the fragment is attached.
     */
    var finalContext: Context? = null
    lateinit var linearAddSchoolSurvey: LinearLayout
    lateinit var rlNphilMain: RelativeLayout

    lateinit var modePrefManager: ModePrefManager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvConductSurvey = view.findViewById(R.id.tvConductSurvey)
        rvSurvey = view.findViewById(R.id.rvSurvey)
        linearAddSchoolSurvey = view.findViewById(R.id.linearAddSchoolSurvey)
        rlNphilMain = view.findViewById(R.id.rlNphilMain)

        // activity!! holds here because onViewCreated runs only while the fragment is attached.
        modePrefManager = ModePrefManager(activity!!)
        prefManager = PrefManager(activity!!)


        // Must run after linearAddSchoolSurvey is bound above, or the lateinit access throws.
        setClickListener()

        Alert.setTextViewFonts(requireActivity(), tvConductSurvey)

        // Runs on every view creation, so the list is fetched again whenever the view is rebuilt.
        callGetServeyList()
    }

    private fun setClickListener() {
        linearAddSchoolSurvey.setOnClickListener(this)
    }

    private fun setLightMode() {
        rlNphilMain.setBackgroundColor(resources.getColor(R.color.colorBackgroundLight))
    }

    private fun setDarkMode() {
        rlNphilMain.setBackgroundColor(resources.getColor(R.color.colorAccent))
    }

    override fun onResume() {
        super.onResume()
        // ignoreCase is false, so only an exact-case match selects light mode; any other stored
        // value gives dark mode. This is checked on every resume, so a mode change made elsewhere
        // shows on return.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE, false)) {
            setLightMode()
        } else {
            setDarkMode()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_nphil, container, false)
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.linearAddSchoolSurvey -> {
                    // Request code 1 must match the check in onActivityResult.
                    startActivityForResult(
                        Intent(context, NphilAddSurveyActivity::class.java),
                        1
                    )
                }
            }
        }
    }

    private fun callGetServeyList() {
        // Both callbacks dismiss this dialog through Alert.progressDialog.
        Alert.showProgressDialog(requireActivity())
        APIClient.getClient().create(ApiInterface::class.java)
            .callGetNphilServeyList(prefManager.getPreferenceData(SharedPreferencesKey.NPHIL_USER_ID).toString())
            .enqueue(object : Callback<GetServeyListModel> {
                override fun onResponse(
                    call: Call<GetServeyListModel>,
                    response: Response<GetServeyListModel>
                ) {
                    Alert.progressDialog?.dismiss()

                    if (response.isSuccessful) {
                        // An empty list skips the adapter step, so the RecyclerView keeps what it
                        // showed before (nothing on the first load).
                        if (response.body()!!.testSubmittedSurveys!!.isNotEmpty()) {
                            setSurveyListAdapter(response.body()!!.testSubmittedSurveys)
                        }
                    }
                }

                // A network failure only closes the dialog; no message is shown.
                override fun onFailure(call: Call<GetServeyListModel>, t: Throwable) {
                    Alert.progressDialog?.dismiss()
                }

            })
    }

    // A survey added on NphilAddSurveyActivity (request code 1) reloads the list.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled return from the add screen gives no RESULT_OK, so the list is not fetched
        // again.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            callGetServeyList()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        finalContext = context
    }

    private fun setSurveyListAdapter(submittedSurveysList: List<NphilSubmittedSurveyModel>?) {
        try {
            // The reply can arrive after the fragment is detached, so the adapter is built only
            // while activity is present.
            if (activity != null) {
                rvSurvey.layoutManager = LinearLayoutManager(activity)
                // The cast requires the parsed list to be an ArrayList; any other type throws, and
                // the catch below only prints the stack trace.
                nphilListingAdapter = NphilListingAdapter(
                    finalContext!!,
                    submittedSurveysList as ArrayList<NphilSubmittedSurveyModel>
                )
                rvSurvey.adapter = nphilListingAdapter
                nphilListingAdapter.setClickOnNphilListingAdapterInterface(object :
                    NphilListingAdapter.nphilListingAdapterInterface {
                    // position indexes the same list that was given to the adapter, so a row and
                    // its survey line up.
                    override fun clickOnParticularSurveyListItem(position: Int) {
                        // Only the tapped survey is sent, as a Serializable extra under
                        // "surveyList"; the cast throws at runtime if the model does not implement
                        // Serializable.
                        startActivity(
                            Intent(
                                context,
                                NPHILSurveyDetail::class.java
                            ).putExtra("surveyList", submittedSurveysList[position] as Serializable)
                        )
                    }
                })

            } else Alert.showToast(
                requireActivity(),
                requireActivity().getString(R.string.something_went_wrong)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
