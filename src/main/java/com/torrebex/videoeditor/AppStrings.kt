package com.torrebex.videoeditor

object AppStrings {

    /**
     * Starts empty; every reader must cope with an empty value until it is assigned.
     */
    var key: String = ""

    var iv: String = ""

    /** Privacy policy URL, read from url_configs.json at start. */
    var firstValue: String = ""

    /** User agreement URL, read from url_configs.json at start. */
    var secondValue: String = ""

    object PrivacyUrls {
        fun privacy(): String = firstValue

        fun userTerms(): String = secondValue
    }
}
