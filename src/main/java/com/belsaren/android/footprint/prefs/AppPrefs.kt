package com.belsaren.android.footprint.prefs

/**
 * AppPrefs was the companion half of app.prefs.PrefsStore (sharedInstance / init); both halves
 * now stand in that one class, and this name points at it.
 */
typealias AppPrefs = app.prefs.PrefsStore
