/*
 * Fetches the stored user's notifications as raw JSON, turns each entry into a NotificationModel
 * and shows them in a RecyclerView. onViewCreated binds the views and calls getNotifications,
 * whose response callback parses the entries and then calls setAdapter. notificationList is state
 * shared across these steps: it is cleared before each request, filled in the callback, handed to
 * the adapter and indexed by the "show more" handler. That handler converts a message from HTML to
 * plain text and shows it in an alert, and onResume sets the background from the stored mode.
 */
package com.fendalio.libtravel.fragments

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.adapter.NotificationAdapter
import com.fendalio.libtravel.model.NotificationModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationsFragment : Fragment() {

    /**
     * The adapter receives this same instance, so click positions index it directly.
     */
    var notificationList: ArrayList<NotificationModel> = ArrayList()

    lateinit var prefManager: PrefManager
    lateinit var modePrefManager: ModePrefManager
    lateinit var llBase: LinearLayout

    lateinit var rvNotifications: RecyclerView

    //Adapter
    lateinit var notificationAdapter: NotificationAdapter

    /**
     * Holds the most recent converted message and is overwritten on every "show more" click.
     */
    var messageString = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity!! holds here because onViewCreated runs only while the fragment is attached.
        modePrefManager = ModePrefManager(activity!!)
        prefManager = PrefManager(activity!!)

        rvNotifications = view.findViewById(R.id.rvNotifications)
        llBase = view.findViewById(R.id.llBase)

        getNotifications()
    }

    //get Notifications
    private fun getNotifications() {
        try {
            Alert.showProgressDialog(requireActivity())
            // Cleared before the request, so a reload does not duplicate entries; the list stays
            // empty until a reply is parsed.
            notificationList.clear()
            val apiService = APIClient.getClient().create(ApiInterface::class.java)
            // A null USER_ID throws at the !!, and the outer catch below swallows that with no
            // message.
            val call = apiService.getNotifications(
                prefManager.getPreferenceData(
                    SharedPreferencesKey.USER_ID
                )!!
            )
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    try {
                        // The dialog is dismissed before parsing, so a parse error still closes
                        // it.
                        Alert.dismissDialog()
                        // A non-2xx response has no body, so responseData is null and toString()
                        // yields "null". JSONObject then throws, and the catch shows an error toast.
                        val responseData = response.body()?.string()
                        val jsonObject = JSONObject(responseData.toString())
                        // The key, space included, must match the server reply exactly. A missing
                        // key throws and ends the update with an error toast.
                        val jsonArray = jsonObject.getJSONArray("Get Notifications")

                        // Serializing, trimming and re-parsing the array gives the same length as
                        // jsonArray, and each field below is read the same way. For example, three
                        // entries run i = 0, 1, 2. A missing field throws and stops the loop, so
                        // entries added earlier remain in the list but no adapter is set.
                        for (i in 0 until jsonArray.toString().trim().let { JSONArray(it) }
                            .length()) {
                            // The arguments are positional in the order id, user_id, title,
                            // message, created_at, so this order must match the constructor's
                            // parameters.
                            notificationList.add(
                                NotificationModel(
                                    JSONArray(jsonArray.toString().trim()).getJSONObject(
                                        i
                                    ).getString("id"),
                                    JSONArray(jsonArray.toString().trim()).getJSONObject(
                                        i
                                    ).getString("user_id"),
                                    JSONArray(jsonArray.toString().trim()).getJSONObject(
                                        i
                                    ).getString("title"),
                                    JSONArray(jsonArray.toString().trim()).getJSONObject(
                                        i
                                    ).getString("message"),
                                    JSONArray(jsonArray.toString().trim()).getJSONObject(
                                        i
                                    ).getString("created_at")
                                )
                            )
                        }
                        // Runs only after every entry parsed without error.
                        setAdapter()

                    } catch (e: Exception) {
                        // activity?.let skips the toast if the fragment has been detached by the
                        // time the reply arrives.
                        activity?.let { Alert.showToast(it, getString(R.string.something_went_wrong)) }
                    }
                }

                // A network failure only closes the dialog; no message is shown and the list stays
                // empty.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Alert.dismissDialog()
                }
            })
        } catch (e: Exception) {
        }

    }

    private fun setAdapter() {
        try {
            if (activity != null) {

                // A new adapter is built on each load, always over the shared notificationList.
                notificationAdapter = NotificationAdapter(activity!!, notificationList)
                rvNotifications.layoutManager = LinearLayoutManager(context)
                rvNotifications.adapter = notificationAdapter
                notificationAdapter.setClickOnInterface(object :
                    NotificationAdapter.itemClickListener {
                    // A row tap has no action; only "show more" responds.
                    override fun onClick(position: Int) {
                    }

                    override fun onShowMoreClick(position: Int) {
                        // API 24 and later need the overload with flags, where
                        // FROM_HTML_MODE_COMPACT separates block elements with single line breaks.
                        // Older versions use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            messageString = Html.fromHtml(
                                notificationList[position].message,
                                Html.FROM_HTML_MODE_COMPACT
                            ).toString()
                        } else {
                            messageString =
                                Html.fromHtml(notificationList[position].message).toString()
                        }

                        // The alert shows the raw created_at string, the title and the plain-text
                        // message.
                        Alert.showNotificationAlert(
                            activity!!,
                            notificationList[position].created_at,
                            notificationList[position].title,
                            messageString
                        )
                    }

                })

            } else Alert.showToast(
                requireActivity(),
                requireActivity().getString(R.string.something_went_wrong)
            )
        } catch (e: Exception) {
            // Setup errors are only logged.
            e.printStackTrace()
        }
    }

    private fun setLightMode() {
        llBase.setBackgroundColor(resources.getColor(R.color.colorWhite))
    }

    private fun setDarkMode() {
        llBase.setBackgroundColor(resources.getColor(R.color.colorAccent))
    }

    override fun onResume() {
        super.onResume()
        // ignoreCase is false, so only an exact-case match selects light mode; any other stored
        // value gives dark mode, and this is checked on every resume.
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
        return inflater.inflate(R.layout.activity_notification, container, false)
    }
}
