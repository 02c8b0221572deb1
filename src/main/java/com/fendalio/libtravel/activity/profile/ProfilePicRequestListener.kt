package com.fendalio.libtravel.activity.profile

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fendalio.libtravel.R

/**
 * Hides the profile screen's pbProfile once Glide has finished with the profile picture, whether
 * it loaded or not. Returning false lets Glide still put the result into the image view.
 */
class ProfilePicRequestListener(private val activity: ProfileActivity) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        activity.findViewById<ProgressBar>(R.id.pbProfile).visibility = View.GONE
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        activity.findViewById<ProgressBar>(R.id.pbProfile).visibility = View.GONE
        return false
    }

}
