package com.torrebex.videoeditor

object AppStrings {

    /**
     * Starts empty; every reader must cope with an empty value until it is assigned.
     */
    var key: String = ""

    var iv: String = ""
}
