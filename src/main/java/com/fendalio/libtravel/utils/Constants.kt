/*
 * Shared string keys and flag values. Most flags are the strings "1" and "0". Callers compare them
 * with equals against stored preference text, not as numbers, so "01" would match neither value.
 */
package com.fendalio.libtravel.utils

object Constants {

    const val APP_SHAREDPREF_NAME = "LIB Travel"
    const val MODE_SHAREDPREF_NAME = "Mode"
    const val SCHOOL_NAME = "School_Name"
    const val SCHOOL_TYPE = "School_Type"
    const val DISTRICT = "District"

    const val DARK_MODE = "1"
    const val LIGHT_MODE = "0"

    const val CHILD_SELECTED = "1"
    const val CHILD_UNSELECTED = "0"

    const val FINGER_PRINT_ENABLED = "1"
    const val FINGER_PRINT_DISABLED = "0"

    const val TOOL_ENABLED = "1"
    const val TOOL_DISABLED = "0"

    const val RESIDENT_TRAVELER = "resident_traveler"
    const val INCOMING_TRAVELER = "incoming_traveler"

    /**
     * Home quarantine request status runs through four codes, "0" to "3": not sent, sent but
     * pending, approved and rejected.
     */
    const val HOME_QUARANTINE_REQUEST_NOT_SENT = "0"
    const val HOME_QUARANTINE_REQUEST_SENT_NOT_APPROVED = "1"
    const val HOME_QUARANTINE_REQUEST_APPROVED = "2"
    const val HOME_QUARANTINE_REQUEST_REJECTED = "3"

    const val EXEMPT_TRAVELER_YES = "1"
    const val EXEMPT_TRAVELER_NO = "0"

}
