/*
 * Runs a health questionnaire for one user taken from the stored status list, shows its questions
 * one at a time, scores the answers and posts them. onCreate sets up lists, preferences and views
 * first, then picks the user, loads the country names and fetches the questions for the stored
 * traveler type. The adapter built in setQuestions reports each answer through callbacks, which
 * score it into the yellow, orange and red counters and reveal the next question after a
 * one-second delay. After the last question, submitAnswers builds the payload, derives a health
 * status from the counters, posts it and, on success, opens the next screen; on failure it offers
 * a retry or exit.
 */
package com.fendalio.libtravel.activity.accesshealth

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.DashboardActivity
import com.fendalio.libtravel.adapter.AccessHealthAdapter
import com.fendalio.libtravel.adapter.SelectCountryAdapter
import com.fendalio.libtravel.model.OptionsModel
import com.fendalio.libtravel.model.QuestionsModel
import com.fendalio.libtravel.model.UserModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.PrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey
import com.fendalio.libtravel.utils.retrofit.APIClient
import com.fendalio.libtravel.utils.retrofit.ApiInterface

import java.io.IOException
import java.io.InputStream
import java.util.ArrayList

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuestionAnswerActivity : AppCompatActivity(), View.OnClickListener {
    var context: Context = this
    /**
     * Filled once by getQuestions and handed to the adapter as the same list, so flag changes and
     * removals made here appear once the adapter is notified. Positions from the adapter callbacks
     * index straight into it.
     */
    var questionsModelArrayList: ArrayList<QuestionsModel> = ArrayList()
    lateinit var accessHealthAdapter: AccessHealthAdapter
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    lateinit var selectCountryAdapter : SelectCountryAdapter
    lateinit var prefManager: PrefManager
    lateinit var modePrefManager: ModePrefManager

    /**
     * Each scored question adds one point to one of these (question 23 adds two red). They are
     * never reset while the activity lives, and submitAnswers reads only orangeCounter and
     * redCounter.
     */
    var yellowCounter: Int = 0
    var orangeCounter: Int = 0
    var redCounter: Int = 0

    /**
     * Set only by a Yes on question 15; once true it makes the status Red whatever the counters
     * hold.
     */
    var isPersonInTouch = false
    var healthStatus: String = ""
    /**
     * Taken from the "Day" field of the matching status entry; it stays empty when no entry
     * matches user_id.
     */
    var dayOfQuarantine: String = ""

    /**
     * countryNamesList feeds the country dialog's adapter, while countryNamesListFull keeps every
     * name so that countryNamesList can be refilled after a pick.
     */
    lateinit var countryNamesList: ArrayList<String>
    lateinit var countryNamesListFull: ArrayList<String>

    /**
     * user_id identifies the selected user in every answer and in the submit request. user_number
     * is that user's index in testUserList, kept as text because it is stored as a preference.
     */
    var user_id: String = ""
    var user_number: String = ""
    lateinit var testusersArray: JSONArray
    lateinit var statusJSONArray: JSONArray
    lateinit var childJSONArray: JSONArray
    /**
     * Eligible users only, in the order their entries appear in the stored status array.
     */
    lateinit var testUserList: ArrayList<UserModel>
    var model: QuestionsModel? = null

    // Views of activity_question_answer, looked up on each access.
    private val ivProfile: ImageView get() = findViewById(R.id.ivProfile)
    private val rlBase: RelativeLayout get() = findViewById(R.id.rlBase)
    private val rlToolbar: RelativeLayout get() = findViewById(R.id.rlToolbar)
    private val rvListing: RecyclerView get() = findViewById(R.id.rvListing)
    private val tvSubmitAnswer: TextView get() = findViewById(R.id.tvSubmitAnswer)
    private val tvTitle: TextView get() = findViewById(R.id.tvTitle)

    /**
     * Order matters: setFonts needs the inflated layout, and initViews must run before
     * checkUserType and setCountryJSON, which use the lists and prefManager it creates.
     * checkUserType runs before getQuestions so user_id is set before any answer is sent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_answer)

        setFonts()
        initViews()
        setClickListener()
        setCountryJSON()
        checkUserType()
        getQuestions()

    }

    /**
     * Builds testUserList from the stored status array, then picks the user for this visit and
     * shows their name and picture. For example, a stored index of "0" with three eligible users
     * becomes "1", so the second user is shown and "1" is saved for the next visit.
     */
    private fun checkUserType() {
        //collect the users that are eligible for test
        if (!prefManager.getPreferenceData(SharedPreferencesKey.STATUS_ARRAY).isNullOrEmpty()) {
            testusersArray = JSONArray(prefManager.getPreferenceData(SharedPreferencesKey.STATUS_ARRAY).toString())

            if (testusersArray.length() != 0) {

                for (i in 0 until testusersArray.length()) {
                    // An entry counts only when user_status is exactly "1" and its message equals
                    // "Eligible for test", ignoring case. All other entries are skipped.
                    if (testusersArray.getJSONObject(i).getString("user_status") == "1" && testusersArray.getJSONObject(
                            i
                        ).getString("message").equals("Eligible for test", true)
                    ) {
                        val uid = testusersArray.getJSONObject(i).getString("user_id")
                        val uName = testusersArray.getJSONObject(i).getString("name")
                        val uImg = testusersArray.getJSONObject(i).getString("profile")
                        // The entry's "profile" field is kept as the image source that Glide loads
                        // below.
                        testUserList.add(UserModel(uid, uName, uImg, false))
                    }
                }
            }
        }
        // "qt_qr_user_no" holds the index of the user being questioned. Each visit adds one and
        // saves it, so visits step through the eligible users in order. Past the last eligible user
        // the index wraps to 0, so with one eligible user every visit selects testUserList[0].
        if (!prefManager.getPreferenceData(SharedPreferencesKey.QT_QR_USER_NUMBER).isNullOrEmpty()) {
            user_number = prefManager.getPreferenceData(SharedPreferencesKey.QT_QR_USER_NUMBER).toString()
            user_number = ((user_number.toInt() + 1) % testUserList.size).toString()
            prefManager.setPreferenceData(SharedPreferencesKey.QT_QR_USER_NUMBER, user_number)

            user_id = testUserList[user_number.toInt()].user_id
            tvTitle.text = testUserList[user_number.toInt()].user_name

            // Glide loads the picture in the background and sets it on ivProfile when it arrives.
            Glide.with(context)
                .load(testUserList[user_number.toInt()].user_profile_img)
                .into(ivProfile)

            Alert.showLog("USeridNotNull", "Yes")
        } else {
            // First visit: the index starts at "0", so the first eligible user is shown now and
            // the next visit moves on to the second.
            prefManager.setPreferenceData(SharedPreferencesKey.QT_QR_USER_NUMBER, "0")
            user_id = testUserList[0].user_id

            Alert.showLog("USeridNotNull", "No")

            tvTitle.text = testUserList[0].user_name

            Glide.with(context).load(testUserList[0].user_profile_img).into(ivProfile)
        }

        Alert.showLog("QuestionAnswerUserListSize", testUserList.size.toString())
        Alert.showLog("QuestionAnswerUserListSize", user_id)
    }

    /**
     * Loads country names from the bundled countryFull.json, an array of objects with a "name"
     * field, into both lists in file order. Clearing first keeps a repeated call from adding
     * duplicates. A read or parse error is logged and leaves the lists as far as they were filled.
     */
    private fun setCountryJSON() {
        countryNamesList.clear()
        countryNamesListFull.clear()

        try {
            val inputStream = assets.open("countryFull.json")
            val jsonArray = JSONArray(inputStreamToString(inputStream)!!)

            for (i in 0 until jsonArray.length()) {
                countryNamesList.add(jsonArray.getJSONObject(i).getString("name"))
                countryNamesListFull.add(jsonArray.getJSONObject(i).getString("name"))
            }

            Alert.showLog("country", countryNamesList[0])

        } catch (e: IOException) {
            e.printStackTrace()
            Alert.showLog("    ", "onCreate: " + e.message)
        } catch (e: JSONException) {
            e.printStackTrace()
            Alert.showLog("    ", "onCreate: " + e.message)
        }
    }

    /**
     * Sizes a buffer from available(), reads that many bytes in one call and decodes them as
     * UTF-8. It returns null if the read throws an IOException.
     */
    fun inputStreamToString(inputStream: InputStream): String? {
        return try {
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer, 0, size)
            String(buffer, Charsets.UTF_8)
        } catch (ex: IOException) {
            null
        }
    }

    /**
     * Picks the endpoint from the stored questionnaire user type: incoming travelers get
     * getQuestions and residents get getResidentQuestions. For any other value call stays null and
     * no request is sent.
     */
    private fun getQuestions() {
        Alert.showProgressDialog(context)
        val apiInterface: ApiInterface = APIClient.getClient().create(ApiInterface::class.java)

        var call: Call<ResponseBody>? = null
        if (prefManager.getPreferenceData(SharedPreferencesKey.QUESTIONNAIRE_USER_TYPE) == Constants.INCOMING_TRAVELER) {
            call = apiInterface.getQuestions()
        } else if (prefManager.getPreferenceData(SharedPreferencesKey.QUESTIONNAIRE_USER_TYPE) == Constants.RESIDENT_TRAVELER) {
            call = apiInterface.getResidentQuestions()
        }

        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                try {
                    Alert.dismissDialog()
                    // The body must be an object with a "Questionnaires" array. Each item supplies
                    // "id", "question" and an "Options" array whose entries give "id",
                    // "question_id" and "question_option".
                    val jsonObject = JSONObject(response.body()?.string().toString())
                    val jsonArray =
                        JSONArray(jsonObject.getJSONArray("Questionnaires").toString())

                    Alert.showLog("JsonArray", jsonArray.toString())

                    for (i in 0 until jsonArray.length()) {
                        val optionsModelArrayList: ArrayList<OptionsModel> = ArrayList()
                        val mcqOptionArray = jsonArray.getJSONObject(i)
                            .getJSONArray("Options")
                        for (j in 0 until mcqOptionArray.length()) {
                            val option_id = jsonArray.getJSONObject(i)
                                .getJSONArray("Options").getJSONObject(j)
                                .getString("id")
                            val question_id = jsonArray.getJSONObject(i)
                                .getJSONArray("Options").getJSONObject(j)
                                .getString("question_id")
                            val question_option = jsonArray.getJSONObject(i)
                                .getJSONArray("Options").getJSONObject(j)
                                .getString("question_option")
                            // Every option starts unselected.
                            optionsModelArrayList.add(
                                OptionsModel(
                                    option_id,
                                    question_id,
                                    question_option,
                                    false
                                )
                            )
                        }

                        // The two branches differ only in the seventh constructor argument: true
                        // when the question has options, false when it has none.
                        if (optionsModelArrayList.size != 0) {
                            val question_id = jsonArray.getJSONObject(i).getString("id")
                            val question = jsonArray.getJSONObject(i).getString("question")
                            questionsModelArrayList.add(
                                QuestionsModel(
                                    question_id,
                                    question,
                                    optionsModelArrayList,
                                    false,
                                    false,
                                    "",
                                    true,
                                    "",
                                    "",
                                    false
                                )
                            )
                        } else {
                            val question_id = jsonArray.getJSONObject(i).getString("id")
                            val question = jsonArray.getJSONObject(i).getString("question")
                            questionsModelArrayList.add(
                                QuestionsModel(
                                    question_id,
                                    question,
                                    optionsModelArrayList,
                                    false,
                                    false,
                                    "",
                                    false,
                                    "",
                                    "",
                                    false
                                )
                            )
                        }
                    }

                    // Only the first question starts visible. Each later one is revealed by
                    // submitAnswer or selectEdittext once the one before it is answered.
                    if (questionsModelArrayList.size != 0) {
                        questionsModelArrayList[0].isShow = true
                    }
                    setQuestions()

                } catch (e: Exception) {
                    Alert.showToast(context, getString(R.string.something_went_wrong))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
            }
        })
    }

    /**
     * The font comes from the app assets and is applied to the title only.
     */
    private fun setFonts() {
        val type =
            Typeface.createFromAsset(assets, "Gotham-Medium_0.ttf")
        tvTitle.typeface = type
    }

    /**
     * Binds the adapter to the shared question list and registers the callbacks it uses to report
     * option answers, text answers and country picks.
     */
    private fun setQuestions() {
        accessHealthAdapter = AccessHealthAdapter(context, questionsModelArrayList)
        rvListing.adapter = accessHealthAdapter

        accessHealthAdapter.setListenerOnAccessHealthAnswer(object :
            AccessHealthAdapter.acessHealthQuestionInterface {
            // Joins the selected options' answers, and separately their option ids, with commas,
            // then drops the trailing comma. For example, picks "Fever" and "Cough" give
            // "Fever,Cough," and then "Fever,Cough". The scoring below compares that whole joined
            // text, so a multi-pick answer matches none of the single-answer strings.
            override fun selectAccessHealthAnswer(position: Int, llLoader: LinearLayout) {
                // A question is scored and advanced once. A further tap that reaches here before
                // the row shows its recorded answer is ignored, so no counter counts twice.
                if (questionsModelArrayList[position].answer.isNotEmpty()) return
                if (questionsModelArrayList[position].isShow) {
                    var allAnswers: String = ""
                    var allOptionIds: String = ""
                    for (i in 0 until questionsModelArrayList[position].optionsModelArrayList.size) {
                        if (questionsModelArrayList[position].optionsModelArrayList[i].isSelected) {
                            allAnswers += questionsModelArrayList[position].optionsModelArrayList[i].answers + ","
                            allOptionIds += questionsModelArrayList[position].optionsModelArrayList[i].option_id + ","
                        }
                    }
                    questionsModelArrayList[position].answer =
                        removeLastChar(allAnswers.trim()).toString()

                    // Only questions with ids 13 to 18, 22, 24 and 25 are scored here; each scored
                    // answer adds one point. Matching is against string resources, ignoring case,
                    // so an option's text must equal the resource text to count as that answer.
                    if (questionsModelArrayList[position].question_id.equals("13", true)) {
                        if (questionsModelArrayList[position].answer.trim()
                                .equals(getString(R.string.yes), true)
                        ) {
                            redCounter++
                        } else {
                            yellowCounter++
                        }
                    }

                    // Question 14 is scored the other way round: only "none of the above" is
                    // yellow, and any other answer, including several picks joined together, is
                    // red.
                    if (questionsModelArrayList[position].question_id.equals("14", true)) {
                        if (questionsModelArrayList[position].answer.trim()
                                .equals(getString(R.string.none_of_the_above), true)
                        ) {
                            yellowCounter++
                        } else {
                            redCounter++
                        }
                    }

                    if (questionsModelArrayList[position].question_id.equals("15", true)) {
                        if (questionsModelArrayList[position].answer.trim()
                                .equals(getString(R.string.yes), true)
                        ) {
                            // Besides the red point, this answer alone forces a Red status in
                            // submitAnswers.
                            questionsModelArrayList[position].isRedFlag = true
                            isPersonInTouch = true
                            redCounter++
                        } else {
                            yellowCounter++
                        }
                    }

                    if (questionsModelArrayList[position].question_id.equals("16", true)) {
                        if (questionsModelArrayList[position].answer.trim()
                                .equals(getString(R.string.yes), true)
                        ) {
                            redCounter++
                        } else {
                            yellowCounter++
                        }
                    }

                    if (questionsModelArrayList[position].question_id.equals("17", true)) {
                        if (questionsModelArrayList[position].answer.trim()
                                .equals(getString(R.string.yes), true)
                        ) {
                            questionsModelArrayList[position].isRedFlag = true
                            redCounter++
                        } else {
                            yellowCounter++
                        }
                    }

                    if (questionsModelArrayList[position].question_id.equals("18", true)) {
                        if (questionsModelArrayList[position].answer.trim()
                                .equals(getString(R.string.yes), true)
                        ) {
                            questionsModelArrayList[position].isRedFlag = true
                            redCounter++
                        } else {
                            yellowCounter++
                        }
                    }

                    // Either of the two temperature answers counts as red and marks the question
                    // as a red flag; any other answer is yellow.
                    if (questionsModelArrayList[position].question_id.equals("22", true)) {
                        if (questionsModelArrayList[position].answer.trim()
                                .equals(getString(R.string.red_flag_temperature_one), true) ||
                            questionsModelArrayList[position].answer.trim()
                                .equals(getString(R.string.red_flag_temperature_two), true)
                        ) {
                            questionsModelArrayList[position].isRedFlag = true
                            redCounter += 1
                        } else {
                            yellowCounter++
                        }
                    }

                    // Three tiers: one to two hours is red, three to four hours is orange, and
                    // anything else is yellow.
                    if (questionsModelArrayList[position].question_id.equals("24", true)) {
                        if (questionsModelArrayList[position].answer.trim()
                                .equals(getString(R.string.one_to_two_hours), true)
                        ) {
                            redCounter += 1
                        } else if (questionsModelArrayList[position].answer.trim()
                                .equals(getString(R.string.three_to_four_hours), true)
                        ) {
                            orangeCounter += 1
                        } else {
                            yellowCounter++
                        }
                    }

                    // Zero times is red, two to four times is orange, and any other answer is
                    // yellow.
                    if (questionsModelArrayList[position].question_id.equals("25", true)) {
                        if (questionsModelArrayList[position].answer.trim()
                                .equals(getString(R.string.zero_times), true)
                        ) {
                            redCounter += 1
                        } else if (questionsModelArrayList[position].answer.trim()
                                .equals(getString(R.string.two_four_times), true)
                        ) {
                            orangeCounter += 1
                        } else {
                            yellowCounter++
                        }
                    }

                    // Stays empty when no option is selected, because removeLastChar returns an
                    // empty string unchanged.
                    questionsModelArrayList[position].selectedOptionId =
                        removeLastChar(allOptionIds.trim()).toString()

                    // Redraws the list so the row shows the recorded answer.
                    accessHealthAdapter.notifyDataSetChanged()
                }
                if (llLoader != null) {
                    // Question 23 is handled separately: its answer decides whether the next
                    // question stays in the list.
                    if (questionsModelArrayList[position].question_id.equals("23", true)) {
                        if (questionsModelArrayList[position].answer.trim()
                                .equals(getString(R.string.yes), true)
                        ) {
                            // submitAnswer either schedules the next question's reveal or submits
                            // at once. When 23 is the last question, the status is derived before
                            // the yellow point below is added; yellowCounter does not affect the
                            // status either way.
                            submitAnswer(position, llLoader)
                            yellowCounter++
                        } else {
                            // Any answer other than Yes on question 23 drops the question right
                            // after it, if there is one, so that follow-up is never shown or
                            // submitted. The removal runs before submitAnswer, so its size check
                            // and the reveal of position + 1 work on the shortened list.
                            if (position + 1 < questionsModelArrayList.size) questionsModelArrayList.removeAt(position + 1)
                            accessHealthAdapter.notifyDataSetChanged()

                            // Two red points for a non-Yes answer on question 23, against one
                            // yellow point for Yes. They are added before submitAnswer, which
                            // submits at once when no question follows.
                            redCounter++
                            redCounter++
                            submitAnswer(position, llLoader)
                        }
                    } else {
                        // Every other question moves on to the next one, or submits if it was the
                        // last.
                        submitAnswer(position, llLoader)
                    }
                }
            }

            // Text answers are not scored. This moves on in the same way submitAnswer does: with
            // 10 questions, position 8 reveals position 9 after one second, and position 9 submits
            // at once.
            override fun selectEdittext(position: Int, llLoader: LinearLayout) {
                if (questionsModelArrayList[position].isShow) {
                    //then its edittext and we need to notify for selection
                    accessHealthAdapter.notifyDataSetChanged()
                }
                if (position + 1 < questionsModelArrayList.size) {
                    if (llLoader != null) {
                        llLoader.visibility = View.VISIBLE
                    }
                    // The handler runs the block on this thread's looper after 1000 ms, which
                    // hides the loader, reveals the next question and scrolls to it.
                    Handler().postDelayed({
                        if (llLoader != null) {
                            llLoader.visibility = View.GONE
                        }
                        questionsModelArrayList[position + 1].isShow = true
                        accessHealthAdapter.notifyDataSetChanged()
                        rvListing.smoothScrollToPosition(position + 1)
                    }, 1000)
                } else {
                    submitAnswers()
                }
            }

            // Opens a dialog listing the countries with a search box. A pick stores the name in
            // that question's myCountry and refreshes only that row. Each call builds a new
            // SelectCountryAdapter and replaces the field.
            override fun selectCountry(position: Int) {
                Alert.showLog("Size", "" + countryNamesList.size + countryNamesListFull.size)
                val dialog = Dialog(context)
                dialog.setContentView(R.layout.country_dialog)
                // A transparent window background lets the layout's own background show, and the
                // dialog spans the full width.
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                val rvCountry: RecyclerView = dialog.findViewById<RecyclerView>(R.id.rvCountry)
                val etSearch: EditText = dialog.findViewById<EditText>(R.id.etSearch)

                rvCountry.isNestedScrollingEnabled = false
                rvCountry.layoutManager = LinearLayoutManager(context)
                selectCountryAdapter = SelectCountryAdapter(context, countryNamesList,countryNamesListFull)
                rvCountry.adapter = selectCountryAdapter

                selectCountryAdapter.setClickOnInterface(object :
                    SelectCountryAdapter.itemClickListener {
                    override fun onClick(pos: Int) {
                        // pos is looked up in countryNamesList as it stands when the pick is made.
                        questionsModelArrayList[position].myCountry = countryNamesList[pos]
                        accessHealthAdapter.notifyItemChanged(position)

                        // Refilling from the full list means the next dialog opens with every
                        // country listed.
                        countryNamesList.clear()
                        countryNamesList.addAll(countryNamesListFull)
                        dialog.dismiss()
                    }
                })

                etSearch.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // Each text change passes the whole current query to the adapter's filter.
                        selectCountryAdapter.filter.filter(s)
                    }

                    override fun afterTextChanged(s: Editable) {}
                })
                dialog.show()
            }
        })
    }

    /**
     * Only tvSubmitAnswer gets a listener here, and onClick acts only on R.id.ivClose.
     */
    private fun setClickListener() {
        tvSubmitAnswer.setOnClickListener(this)
    }

    /**
     * Creates the lists and preference managers that later steps in onCreate use; reading a
     * lateinit field before this throws UninitializedPropertyAccessException.
     */
    private fun initViews() {
        testUserList = ArrayList()
        countryNamesList = ArrayList()
        countryNamesListFull = ArrayList()

        modePrefManager = ModePrefManager(context)
        prefManager = PrefManager(context)

        // Nested scrolling is off, and a vertical linear layout manager is set before the adapter
        // arrives.
        rvListing.isNestedScrollingEnabled = false
        rvListing.layoutManager = LinearLayoutManager(context)

        internetConnectionReceiver = InternetConnectionReceiver()
    }

    /**
     * Drops the last character, for example "a,b," becomes "a,b". A null or empty input is
     * returned as it is.
     */
    fun removeLastChar(s: String?): String? {
        return if (s == null || s.isEmpty()) s else s.substring(0, s.length - 1)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> {
                // The clear-task flags start the dashboard as the root of a fresh task, so this
                // screen is not left behind it.
                startActivity(
                    Intent(context, DashboardActivity::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                )
            }
        }
    }

    /**
     * Reveals the next question after one second, or submits when none follows. For example, with
     * 12 questions, position 11 gives 12, which is not below 12, so submitAnswers runs.
     */
    private fun submitAnswer(position: Int, llLoader: LinearLayout?) {
        if (position + 1 < questionsModelArrayList.size) {
            if (llLoader != null) {
                llLoader.visibility = View.VISIBLE
            }
            Handler().postDelayed({
                if (llLoader != null) {
                    llLoader.visibility = View.GONE
                }
                questionsModelArrayList[position + 1].isShow = true
                accessHealthAdapter.notifyDataSetChanged()
                rvListing.smoothScrollToPosition(position + 1)
            }, 1000)
        } else {
            submitAnswers()
        }
    }

    /**
     * Builds one JSON object per question but adds only those with a selected option id or a text
     * answer; unanswered questions are left out. Questions for which isMCQ is true send an empty
     * subjective_answer.
     */
    private fun submitAnswers() {
        val jsonArray = JSONArray()

        //submit answers code here
        for (i in questionsModelArrayList.indices) {
            val jsonObject = JSONObject()
            jsonObject.put("user_id", user_id)
            jsonObject.put("question_id", questionsModelArrayList[i].question_id)
            jsonObject.put("submitted_option_id", questionsModelArrayList[i].selectedOptionId)
            if (questionsModelArrayList[i].isMCQ) {
                jsonObject.put("subjective_answer", "")
            } else {
                jsonObject.put("subjective_answer", questionsModelArrayList[i].answer)
            }
            if (questionsModelArrayList[i].selectedOptionId.isEmpty()) {
                if (questionsModelArrayList[i].answer.isEmpty()) {
                    //nothing happens and unanswered
                } else {
                    //only answerted
                    jsonArray.put(jsonObject)
                }
            } else {
                //answered
                jsonArray.put(jsonObject)
            }
        }
        // Takes "Day" from the first status entry whose user_id matches, and uses "0" when that
        // field is empty.
        if (!prefManager.getPreferenceData(SharedPreferencesKey.STATUS_ARRAY).isNullOrEmpty()) {
            statusJSONArray =
                JSONArray(prefManager.getPreferenceData(SharedPreferencesKey.STATUS_ARRAY).toString())

            if (statusJSONArray.length() != 0) {
                for (i in 0 until statusJSONArray.length()) {
                    var jsonObject = statusJSONArray.getJSONObject(i)
                    if (jsonObject.getString("user_id") == user_id) {
                        dayOfQuarantine = jsonObject.getString("Day")
                        if (dayOfQuarantine.isEmpty()) {
                            dayOfQuarantine = "0"
                        }
                        break
                    }
                }
            }
        }

        // Checked in order: contact on question 15, then two or more orange points, then red
        // points reaching half the question count, using integer division. With 9 questions, 4 red
        // points give Red; with 10 questions, 4 red and 1 orange give Yellow, and 2 orange give
        // Orange even with 6 red. An empty list gives 0 / 2 = 0, so the status is Red.
        healthStatus = if (isPersonInTouch) {
            "Red"
        } else if (orangeCounter >= 2) {
            "Orange"
        } else if (redCounter >= (questionsModelArrayList.size / 2)) {
            "Red"
        } else {
            "Yellow"
        }
        Alert.showLog("JsonArray", jsonArray.toString())
        Alert.showProgressDialog(context)
        val apiInterface: ApiInterface = APIClient.getClient().create(ApiInterface::class.java)

        var call: Call<ResponseBody>? = null
        // The same traveler type chooses the submit endpoint; the answers go as JSON text together
        // with the status and user id.
        if (prefManager.getPreferenceData(SharedPreferencesKey.QUESTIONNAIRE_USER_TYPE) == Constants.INCOMING_TRAVELER) {
            Alert.showLog("UserType","Incoming")
            call = apiInterface.submitAnswers(jsonArray.toString(), healthStatus, user_id)
        } else if (prefManager.getPreferenceData(SharedPreferencesKey.QUESTIONNAIRE_USER_TYPE) == Constants.RESIDENT_TRAVELER) {
            Alert.showLog("UserType","Resident")
            call = apiInterface.submitResidentAnswers(jsonArray.toString(), healthStatus, user_id)
        }

        call?.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                Alert.dismissDialog()
                try {
                    val jsonObject = JSONObject(response.body()?.string().toString())
                    // The reply must hold a "Submit Answer" object whose "error" field is read as
                    // text.
                    val submitAnswerObject = JSONObject(jsonObject.getJSONObject("Submit Answer").toString())

                    Alert.showLog("JsonObject", submitAnswerObject.toString())

                    // Only "false" opens the next screen, carrying healthStatus and
                    // dayOfQuarantine. Any other value dismisses the progress dialog and leaves
                    // the user here with no message.
                    if (submitAnswerObject.getString("error") == "false") {
                        startActivity(
                            Intent(context, AfterQuestionnaireScreenOne::class.java).putExtra(
                                "healthStatus",
                                healthStatus
                            ).putExtra("dayOfQuarantine", dayOfQuarantine)
                        )
                    }
                } catch (e: Exception) {
                    // An error status or an unreadable body is handled as a failed submission.
                    Alert.showToast(context, getString(R.string.something_went_wrong))
                    showRetryDialog(getString(R.string.could_not_connect_to_server))
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Alert.dismissDialog()
                Alert.showToast(context, getString(R.string.something_went_wrong))
                showRetryDialog(getString(R.string.could_not_connect_to_server))
            }
        })
    }

    /**
     * Retry runs submitAnswers again, which rebuilds the payload from the current list and
     * recomputes the status from the counters as they stand; nothing is scored again. The dialog
     * cannot be cancelled, so the user must pick retry or exit.
     */
    fun showRetryDialog(msg: String) {
        val builder = AlertDialog.Builder(context)
        // The app name is shown in the title in the color set by the inline font tag.
        builder.setTitle(Html.fromHtml("<font color='#002768'>" + getString(R.string.app_name) + "</font>"))
        builder.setMessage(msg)
        builder.setPositiveButton(
            context.getString(R.string.retry)
        ) { dialog, which ->
            submitAnswers()
        }

        // finishAffinity closes this activity and those below it in the task that share its
        // affinity.
        builder.setNegativeButton(context.getString(R.string.exit_text)) { dialog, which ->
            finishAffinity()
            finish()
        }

        val alertDialog: AlertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Light theme colors for the toolbar, background, title and status bar.
     */
    private fun setLightMode() {
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorBackgroundLight))

        rlBase.setBackgroundColor(resources.getColor(R.color.colorWhite))
        tvTitle.setTextColor(resources.getColor(R.color.colorTextBlackLight))

        Alert.setStatusBarColorLightMode(this@QuestionAnswerActivity)
    }

    /**
     * Dark theme colors for the same views.
     */
    private fun setDarkMode() {
        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))

        rlBase.setBackgroundColor(resources.getColor(R.color.colorAccent))
        tvTitle.setTextColor(resources.getColor(R.color.colorWhite))

        Alert.setStatusBarColorDarkMode(this@QuestionAnswerActivity)
    }

    /**
     * The theme is applied on every resume, so a mode changed elsewhere takes effect on return.
     * Any mode other than LIGHT_MODE gets the dark theme.
     */
    override fun onResume() {
        super.onResume()
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE) == Constants.LIGHT_MODE) {
            setLightMode()
        } else {
            setDarkMode()
        }

        val connectivityFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // screen is in the foreground.
        registerReceiver(internetConnectionReceiver, connectivityFilter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
    }

    /**
     * super is not called, so Back never leaves this screen; it only shows a reminder to finish
     * the questionnaire.
     */
    override fun onBackPressed() {
        Alert.showToast(context, getString(R.string.please_complete_your_questionnaire))
    }
}
