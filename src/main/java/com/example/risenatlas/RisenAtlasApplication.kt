package com.example.risenatlas

import android.app.Application
import androidx.work.Configuration

/**
 * WorkManager initialises itself on first use from this configuration.
 */
class RisenAtlasApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
