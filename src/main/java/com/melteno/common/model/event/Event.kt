/*
 * Event record; defaults are empty strings and a reportRatio of 100.0.
 */
package com.melteno.common.model.event

data class Event(
    val name: String = "",
    val platform: String = "",
    val adjust: String = "",
    val reportRatio: Double = 100.0
)
