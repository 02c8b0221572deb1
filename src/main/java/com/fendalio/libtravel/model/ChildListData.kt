/*
 * Wraps a private list of child parts, which Gson maps to the child_data key.
 */
package com.fendalio.libtravel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChildListData(
    @Expose
    @SerializedName("child_data")
    private val childList: ArrayList<ChildpartModel>
)
