/*
 * Bundles a user's identity and status fields with the error, message and status strings from one
 * response, all held as text.
 */
package com.fendalio.libtravel.model

class StatusModel(user_id: String, name: String, profile: String, user_status: String, error: String, message: String, status: String, Day: String) {
    var user_id: String
    var name: String
    var profile: String
    var user_status: String
    /**
     * error and status are strings, so any success check has to compare text outside this class.
     */
    var error: String
    var message: String
    var status: String
    var Day: String

    init {
        this.user_id = user_id
        this.name = name
        this.profile = profile
        this.user_status = user_status
        this.error = error
        this.message = message
        this.status = status
        this.Day = Day
    }

}
