/*
 * Holds two phone numbers and two email addresses with their display titles.
 */
package com.fendalio.libtravel.model

class ContactModel(
    var phone1: String,
    var phone2: String,
    var email1: String,
    var email2: String,
    var phoneTitle: String,
    var emailTitle: String
) {
}
