/*
 * A serializable advice record with an id, the advice text and a creation-time string.
 */
package com.fendalio.libtravel.model

import java.io.Serializable

class AdviceModel(var id: String, var advice: String,var created_at: String) :  Serializable {

}
