/*
 * Describes one dashboard tool: its label, icon, background, enable flag string, type and message
 * texts.
 */
package com.fendalio.libtravel.model

class DashboardToolsModel(
    var icon_text: String,
    var icon: String,
    var background_image: String,
    var enable_disable: String,
    var tool_type: String,
    var message: String,
    var icon_header_text: String
) {

}
