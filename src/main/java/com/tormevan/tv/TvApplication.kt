/*
 * Initializes PersistentCache once with the application, when the process starts.
 */
package com.tormevan.tv

import android.app.Application
import com.tormevan.core.data.cache.PersistentCache

class TvApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        PersistentCache.init(this)
    }
}
