/*
 * Holds one notification record as mutable strings, each copied unchanged from the constructor in
 * init, with no parsing or validation.
 */
package com.fendalio.libtravel.model

class NotificationModel(id: String, user_id: String, title: String, message: String, created_at: String) {
    var id: String
    var user_id: String
    var title: String
    var message: String
    var created_at: String

    init {
        this.id = id
        this.user_id = user_id
        this.title = title
        this.message = message
        this.created_at = created_at
    }
}
