/*
 * Empty abstract base type with no members; it holds no state.
 */
package com.belsaren.android.footprint.debug;

public abstract class DebugHelper {}
