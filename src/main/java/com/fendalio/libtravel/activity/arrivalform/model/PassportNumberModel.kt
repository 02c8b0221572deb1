/*
 * Pairs a user's id and name with a passport number, all as strings.
 */
package com.fendalio.libtravel.activity.arrivalform.model

class PassportNumberModel(var user_id: String, var user_name: String, var passport_number: String)
