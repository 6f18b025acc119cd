package com.torrebex.videoeditor

object AppStrings {

    /**
     * Starts empty; every reader must cope with an empty value until it is assigned.
     */
    var key: String = ""

    var iv: String = ""

    /** Privacy policy URL, read from url_configs.json at start. */
    var privacyUrl: String = ""

    /** User agreement URL, read from url_configs.json at start. */
    var userAgreementUrl: String = ""

    object PrivacyUrls {
        fun privacy(): String = privacyUrl

        fun userTerms(): String = userAgreementUrl
    }
}
