/*
 * Toolkit settings with defaults: country "US", test mode off, both support flags true.
 */
package com.melteno.common.model.config

data class ToolKitConfig(

    val country: String = "US",
    val isTestMode: Boolean = false,
    val isSupportedReyun: Boolean = true,
    val isSupportedTaichi: Boolean =true
)
