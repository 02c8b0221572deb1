/*
 * Mutable payment row for one person, with amount as a string and a check flag.
 */
package com.fendalio.libtravel.payment

class Covid19PaymentInfoModel (var userId : String,var userName:String,var dob:String,var amount:String,var isChecked:Boolean) {
}
