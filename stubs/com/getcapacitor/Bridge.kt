// Stand-in for Capacitor's Bridge, the host runtime that loads the web app and its plugins.
// It holds only what this project calls: the Activity the app runs in and the local URL the app
// serves its own content from.
package com.getcapacitor

import android.app.Activity

/**
 * Takes the local URL as given, whereas Capacitor's Bridge derives it from its configuration.
 */
class Bridge(val activity: Activity, val localUrl: String)
