/*
 * Gson model for one ad position with its platform units.
 */
package com.demo.kuky.thirdadpart.entities

data class AdEntity(
    val position: String = "",
    val max: Int = 0,
    val units: List<AdUnit>
)
