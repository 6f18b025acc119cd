package com.demo.kuky.thirdadpart.entities

/**
 * One platform's ad unit; missing JSON fields fall back to these defaults.
 */
data class AdUnit(
    // application id
    val ad_app_id: String = "",
    // unit id
    val ad_unit_id: String = "",
    // platform describe
    val platform: String = "",
    val quantity: Int = 0,
    val keywords: String = ""
)
