/*
 * Holds one arrival form's summary fields as strings and implements Serializable, so Java
 * serialization can write it whole.
 */
package com.fendalio.libtravel.activity.arrivalform.model

import java.io.Serializable

class AllArrivalFormModel (
    var arrival_id: String,
    var users: String,
    var dateTime: String,
    var isScreenedData: String,
    var paymentStatus: String
):Serializable
