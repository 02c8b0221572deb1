package com.fendalio.libtravel.activity.latestAdvice

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.AdviceModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.InternetConnectionReceiver
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class AdviceDetailScreenActivity : AppCompatActivity(), View.OnClickListener {

    var context = this
    lateinit var modePrefManager: ModePrefManager
    lateinit var internetConnectionReceiver: InternetConnectionReceiver
    lateinit var adviceModel: AdviceModel

    // Views of advice_detail_screen, looked up on each access.
    private val cardView: CardView get() = findViewById(R.id.cardView)
    private val llAdviceDetail: LinearLayout get() = findViewById(R.id.llAdviceDetail)
    private val llBack: LinearLayout get() = findViewById(R.id.llBack)
    private val rlToolbar: RelativeLayout get() = findViewById(R.id.rlToolbar)
    private val tvTime: TextView get() = findViewById(R.id.tvTime)
    private val tvTitle: TextView get() = findViewById(R.id.tvTitle)
    private val webViewAdvice: WebView get() = findViewById(R.id.webViewAdvice)

    /**
     * Overriding onCreate() method to initialise the class
     * @param savedInstanceState Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.advice_detail_screen)
        initViews()
        setClickListener()
    }

    /**
     * Sets the click listener of the back button.
     */
    private fun setClickListener() {
        llBack.setOnClickListener(this)
    }

    /**
     * This method is used to initialise the  view of layout file.
     */
    private fun initViews() {

        internetConnectionReceiver = InternetConnectionReceiver()
        tvTitle.setText(getString(R.string.latest_advice))
        modePrefManager = ModePrefManager(context)
        // The "data" extra must hold an AdviceModel. If it is missing or of another type, the cast
        // throws and the screen fails to open.
        adviceModel = intent.getSerializableExtra("data") as AdviceModel
        // Transparent, so the card colour chosen for each mode shows through.
        webViewAdvice.setBackgroundColor(resources.getColor(android.R.color.transparent))
        webViewAdvice.settings.builtInZoomControls = true




        // created_at is taken as a date and a time split by a space. Only the date part is
        // reformatted. Without a space, tvTime keeps its layout text.
        var time: Array<String> = adviceModel.created_at.split(" ").toTypedArray()
        if (time.size > 1) {
            tvTime.setText(Alert.returnChangeDateFormat(time[0])+" "+time[1])
        }


    }

    /**
     * onResume() Internet Broadcast Receiver register and calling method setLightMode() for light mode or setDarkMode() for dark mode.
     */
    override fun onResume() {
        super.onResume()
        // The mode is read again on every resume, so a change made elsewhere applies on return.
        // The WebView content is reloaded each time.
        if (modePrefManager.getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
            setLightMode()
        }
        else {
            setDarkMode()
        }
        // This pairs with the unregister in onPause. Unregistering a receiver that was never
        // registered throws, so keep both calls balanced.
        registerReceiver(internetConnectionReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * onPause() Broadcast Receiver unregister.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetConnectionReceiver)
    }

    /**
     * This method is called when the light mode is selected. In this method all the views set the color according to the light mode.
     */
    private fun setLightMode() {

        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorAccent))
        llAdviceDetail.setBackgroundColor(resources.getColor(R.color.colorWhite))
        cardView.setCardBackgroundColor(context.resources.getColor(R.color.colorBackgroundLight))
        webViewAdvice.loadDataWithBaseURL(null, adviceModel.advice, "text/html", "utf-8", null)
        tvTime.setTextColor(context.resources.getColor(R.color.colorTextBlackLight))
        Alert.setStatusBarColorLightMode(this)
    }

    /**
     * This method is called when the dark mode is selected. In this method all the views set the color according to the dark mode.
     */
    private fun setDarkMode() {

        rlToolbar.setBackgroundColor(resources.getColor(R.color.colorToolbarDark))
        cardView.setCardBackgroundColor(context.resources.getColor(R.color.colorToolbarDark))
        tvTime.setTextColor(context.resources.getColor(R.color.colorWhite))
        // The WebView background is transparent over a dark card. The advice is wrapped in white
        // font so its default dark text stays readable.
        webViewAdvice.loadDataWithBaseURL(null, "<font color='white'>"+adviceModel.advice+"</font>", "text/html", "utf-8", null)
        llAdviceDetail.setBackgroundColor(resources.getColor(R.color.colorAccent))
        Alert.setStatusBarColorDarkMode(this)
    }

    /***This method is triggered when click event is captured.
     * @param v View
     */
    override fun onClick(v: View?) {
        // Only llBack is given this listener.
        when (v!!.id) {
            R.id.llBack -> onBackPressed()
        }
    }

    /***In this method is used to attach Base Context of the application.
     * @param newBase Context
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
    }


}
