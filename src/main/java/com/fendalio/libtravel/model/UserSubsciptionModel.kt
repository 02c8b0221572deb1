/*
 * Mutable subscription record with amount and duration kept as strings; the empty defaults are
 * always replaced, since the only constructor sets all four fields.
 */
package com.fendalio.libtravel.model

class UserSubsciptionModel {
    var userId:String = ""
    var userName:String = ""
    var amount:String = ""
    var duration:String =""

    constructor(userId: String, userName: String, amount: String, duration: String) {
        this.userId = userId
        this.userName = userName
        this.amount = amount
        this.duration = duration
    }
}
