/*
 * Application subclass holding one OkHttpClient, created with the app, for other code to reuse.
 */
package com.staffbase.capacitor.app

import android.app.Application
import okhttp3.OkHttpClient

class App : Application() {
    // The one client the app shares
    val okHttpClient = OkHttpClient()
}
