/*
 * Builds each intro page for a ViewPager by inflating a layout and filling it from the IntroModel
 * at that position. Each page is themed from the stored mode and then added to the container.
 * instantiateItem returns the page view itself as its key, which isViewFromObject compares by
 * equality and destroyItem removes. Only the first page shows the ministry info block. saveState
 * returns null and restoreState is empty, so no page state is kept across restoration.
 */
package com.fendalio.libtravel.adapter

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.fendalio.libtravel.R
import com.fendalio.libtravel.model.IntroModel
import com.fendalio.libtravel.utils.Alert
import com.fendalio.libtravel.utils.Constants
import com.fendalio.libtravel.utils.ModePrefManager
import com.fendalio.libtravel.utils.SharedPreferencesKey

class IntroSliderAdapter(var context: Context, var list: ArrayList<IntroModel>) : PagerAdapter() {

    lateinit var view: View



    /**
     * The key returned by instantiateItem is the page view, so a page matches only its own view.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_intro_slider_view_pager, container, false)

        var ivSlider = view.findViewById<ImageView>(R.id.ivSlider)
        var rivNphil = view.findViewById<RoundedImageView>(R.id.rivNphil)
        var relativeLayout = view.findViewById<RelativeLayout>(R.id.rlTop)
        var linearLayout = view.findViewById<LinearLayout>(R.id.llMinistryInfo)
        var webView = view.findViewById<WebView>(R.id.webView)
        var tvMinistryOfHealth = view.findViewById<TextView>(R.id.tvMinistryOfHealth)
        var tvIntroTitle = view.findViewById<TextView>(R.id.tvIntroTitle)


        // Tapping the image opens a zoomed view of the same image source used for this page.
        ivSlider.setOnClickListener {
            Alert.showZoomImageView(context,list[position].image,"")
        }

        // The text is wrapped in a font tag, black or white, and loaded as UTF-8 HTML with no base
        // URL. Any stored mode other than LIGHT_MODE takes the dark branch.
        if (ModePrefManager(context).getPreferenceData(SharedPreferencesKey.MODE_TYPE).equals(Constants.LIGHT_MODE)) {
            webView.loadDataWithBaseURL(null,"<font color='black'>"+list[position].text+"</font>","text/html","utf-8",null)
            webView.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
        } else {
            // Besides white text, the dark branch recolors the WebView, top layout and labels, and
            // swaps the logo.
            webView.loadDataWithBaseURL(null,"<font color='white'>"+list[position].text+"</font>","text/html","utf-8",null)
            webView.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
            relativeLayout.setBackgroundColor(context.resources.getColor(R.color.colorAccent))
            tvMinistryOfHealth.setTextColor(context.resources.getColor(R.color.colorWhite))
            tvIntroTitle.setTextColor(context.resources.getColor(R.color.colorWhite))
            rivNphil.setImageResource(R.drawable.dark_mode_logo)
        }


        // The suffix check is case-sensitive, so "a.gif" is decoded as an animated GIF while
        // "a.GIF" goes through the plain load path; both show app_icon while loading.
        if (list[position].image.endsWith(".gif")) {
            Glide.with(context).asGif().load(list[position].image)
                .placeholder(R.drawable.app_icon).into(ivSlider)

        } else {
            Glide.with(context).load(list[position].image).placeholder(R.drawable.app_icon)
                .into(ivSlider)
        }

        // The ministry block is shown on position 0 and hidden on every other page.
        if (position.equals(0)){
            linearLayout.isVisible = true
        }else{
            linearLayout.isVisible = false
        }

        // The page must be in the container before it is returned, as the pager expects.
        container.addView(view, 0)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is always the view returned by instantiateItem, so the cast holds.
        container.removeView(obj as View)
    }

    /**
     * The count follows the list size, so changing the list needs notifyDataSetChanged to take
     * effect.
     */
    override fun getCount(): Int {
        return list.size
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
    }

    override fun saveState(): Parcelable? {
        return null
    }

}
