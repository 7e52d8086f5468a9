/*
 * Installs Timber's debug logging tree once, when the application process starts.
 */
package org.fennozo.android

import android.app.Application

import timber.log.Timber

class AsdcApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
    }
}
