/*
 * Holds the string keys under which values are saved in SharedPreferences, for example through
 * PrefManager's setPreferenceData and getPreferenceData.
 */
package com.fendalio.libtravel.utils

/**
 * Saved values are found only by exact key text, so changing any string here loses values already
 * stored under the old text.
 */
object SharedPreferencesKey {
    const val MODE_TYPE: String = "mode_type"
    const val ISVOLUNTARY: String = "is_voluntary"
    const val MYCHART_PASSWORD: String = "my_chart_password"
    const val USER_CASE_ID: String = "user_case_id"
    const val ARRIVAL_FORM_SUBMISSION: String = "arrival_form_submission"
    /**
     * USER_ID and LOGIN_USER_ID are different keys, so they keep separate entries.
     */
    const val USER_ID: String = "user_id"
    const val QT_QR_USER_NUMBER: String = "qt_qr_user_no"
    const val LOGIN_USER_ID: String = "login_user_id"
    /**
     * This value is stored as written by whatever calls setPreferenceData with this key.
     */
    const val LOGIN_PASSWORD: String = "login_password"
    const val USER_NAME: String = "user_name"
    const val USER_EMAIL: String = "user_email"
    const val USER_DOB: String = "user_dob"
    const val USER_ADDRESS: String = "user_address"
    const val PROFILE_IMG: String = "profile_img"
    const val USER_GENDER: String = "gender"
    const val USER_COUNTRY_CODE: String = "user_country_code"
    const val USER_PHONE: String = "user_phone"
    const val CURRENT_HOME_SCREEN: String = "current_home_screen"
    const val USER_PASSPORT_NUMBER: String = "user_passportno"
    const val LANGUAGE_CODE: String = "language_code"
    const val SHOW_INFORMATION: String = "show_information"
    const val SIGNED_UP: String = "signed_up"
    const val DEVICE_ID: String = "device_id"
    const val QUESTIONNAIRE_USER_TYPE: String = "questionnaire_user_type"
    /**
     * This stored text must stay as it is spelled, because existing entries match it character for
     * character.
     */
    const val IS_FINGER_PRINT_FEATURE_ENABLED: String = "is_finger_print_freature_enabled"
    const val LANGUAGE_SELECT: String = "language_select"
    const val REFERRAL_CODE: String = "referral_code"
    const val INTRO_DONE: String = "intro_done"
    const val CHILD_ARRAY: String = "child_array"
    const val STATUS_ARRAY: String = "status_array"
    const val IsChatActivityOpen: String = "is_chat_activity_open"
    /**
     * This key and NPHIL_USER_NAME are the only ones PrefManager.nphilLogout removes.
     */
    const val NPHIL_USER_ID: String = "nphil_user_id"
    const val NPHIL_USER_NAME: String = "nphil_user_name"
}
