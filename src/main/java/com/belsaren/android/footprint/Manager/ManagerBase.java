/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.belsaren.android.footprint.Manager;

public abstract class ManagerBase {
}
