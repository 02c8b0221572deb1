/*
 * Forwards each intent to the activity's profile image launcher, so the result returns to that
 * activity.
 */
package com.fendalio.libtravel.activity.arrivalform

import android.content.Intent

class ProfileImagePickerLauncherOne(private val activity: AddArrivalFormActivity) : Function1<Intent, Unit> {

    override fun invoke(intent: Intent) {
        activity.startForProfileImageResult.launch(intent)
    }

}
