/*
 * Wraps the list of EventConfigItem entries as one configuration object.
 */
package com.melteno.common.model.event

data class EventConfig(
    val eventConfigItemList: List<EventConfigItem>
)
