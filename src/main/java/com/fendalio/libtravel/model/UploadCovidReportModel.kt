/*
 * Holds one person's uploaded test report: its image path, test date, file name and a mutable
 * selection flag.
 */
package com.fendalio.libtravel.model

class UploadCovidReportModel(var user_id:String,
                             var user_name:String,
                             var imagePath:String,
                             var testDate:String,
                             var fileName:String,
                             var isSelected:Boolean)
