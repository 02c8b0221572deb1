/*
 * Holds a record id with a device name, device address and date-time string.
 */
package com.fendalio.libtravel.model

class BluetoothModel (var recordId :String, var device_name : String, var device_address :String,
var date_time :String){

}
