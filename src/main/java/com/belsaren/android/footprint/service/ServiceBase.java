/*
 * An empty abstract base class that gives subclasses no state or behaviour.
 */
package com.belsaren.android.footprint.service;

public abstract class ServiceBase {}
