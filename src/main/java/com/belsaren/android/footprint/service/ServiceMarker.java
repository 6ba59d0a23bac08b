/*
 * An empty marker interface; implementing it adds no methods.
 */
package com.belsaren.android.footprint.service;

public interface ServiceMarker {}
