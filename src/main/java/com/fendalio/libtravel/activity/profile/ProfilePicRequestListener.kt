package com.fendalio.libtravel.activity.profile

import com.fendalio.libtravel.R
import com.fendalio.libtravel.utils.ZoomImageRequestListener

/**
 * Hides the profile screen's pbProfile once Glide has finished with the profile picture, whether
 * it loaded or not. Glide still puts the result into the image view.
 */
class ProfilePicRequestListener(activity: ProfileActivity) : ZoomImageRequestListener(activity.findViewById(R.id.pbProfile))
