/*
 * Holds one user's result for a given day; day and result stay strings, set once in init and
 * mutable afterward.
 */
package com.fendalio.libtravel.model

class SmellDataDayWise(
    id: String,
    user_id: String,
    day: String,
    result: String,
    created_at: String
) {

    var id: String
    var user_id: String
    var day: String
    var result: String
    var created_at: String

    init {
        this.id = id
        this.user_id = user_id
        this.day = day
        this.result = result
        this.created_at = created_at
}}
