/*
 * Pairs a language's display name with its code and a selection flag, all set by the constructor.
 */
package com.fendalio.libtravel.model

class LanguageModel {
    var language = ""
    var langCode = ""
    var isSelcted = false
    constructor(language: String, langCode: String, isSelcted: Boolean) {
        this.language = language
        this.langCode = langCode
        this.isSelcted = isSelcted
    }
}
