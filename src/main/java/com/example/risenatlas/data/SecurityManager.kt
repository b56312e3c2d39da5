/*
 * Keeps a PIN, a display name and an onboarded flag as strings in the context's preferences
 * DataStore, exposing each as a Flow that re-emits whenever the store changes and writing each
 * through a suspend edit.
 */
package com.example.risenatlas.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SecurityManager(private val context: Context) {
    companion object {
        private val PIN_KEY = stringPreferencesKey("user_pin")
        private val IS_ONBOARDED = stringPreferencesKey("is_onboarded")
        private val USER_NAME = stringPreferencesKey("user_name")
    }

    val userPin: Flow<String?> = context.dataStore.data.map { it[PIN_KEY] }
    /**
     * Falls back to "Risen Explorer" while no name has been saved.
     */
    val userName: Flow<String> = context.dataStore.data.map { it[USER_NAME] ?: "Risen Explorer" }
    /**
     * The flag is stored as text, so "true" (any case) reads as true, while a missing key or any
     * other text reads as false.
     */
    val isOnboarded: Flow<Boolean> = context.dataStore.data.map { it[IS_ONBOARDED]?.toBoolean() ?: false }

    suspend fun savePin(pin: String) {
        context.dataStore.edit { it[PIN_KEY] = pin }
    }

    suspend fun setUserName(name: String) {
        context.dataStore.edit { it[USER_NAME] = name }
    }

    suspend fun setOnboarded(value: Boolean) {
        context.dataStore.edit { it[IS_ONBOARDED] = value.toString() }
    }
}
