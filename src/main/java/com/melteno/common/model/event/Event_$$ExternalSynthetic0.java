/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package com.melteno.common.model.event;

public class Event_$$ExternalSynthetic0 {}
