/*
 * Drives the app's lock flow from values kept by SecurityManager. authState maps the onboarded
 * flag and the stored PIN to Onboarding, SetupPin or Login. completeOnboarding and savePin write
 * those values, and authenticate checks an entered PIN and sets the in-memory unlock flag read
 * through isUserAuthenticated.
 */
package com.example.risenatlas.viewmodel

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.risenatlas.data.SecurityManager
import com.example.risenatlas.data.WatchlistWorker
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val securityManager = SecurityManager(application)

    /**
     * combine emits only after both flows have emitted once, so Loading shows until then, and
     * sharing stays active for five seconds after the last collector leaves.
     */
    val authState: StateFlow<AppAuthState> = combine(
        securityManager.isOnboarded,
        securityManager.userPin
    ) { onboarded, pin ->
        when {
            !onboarded -> AppAuthState.Onboarding
            pin == null -> AppAuthState.SetupPin
            else -> AppAuthState.Login // User has PIN, so they need to unlock once per session
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AppAuthState.Loading)

    private val _isUserAuthenticated = mutableStateOf(false)
    val isUserAuthenticated: Boolean get() = _isUserAuthenticated.value

    fun completeOnboarding(name: String) {
        viewModelScope.launch {
            securityManager.setUserName(name)
            securityManager.setOnboarded(true)
        }
    }

    fun savePin(pin: String) {
        viewModelScope.launch { securityManager.savePin(pin) }
    }

    fun authenticate(pin: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // This reads only the current stored PIN, and a null stored PIN never equals the
            // entered string, so the result is false.
            val savedPin = securityManager.userPin.firstOrNull()
            if (pin == savedPin) {
                _isUserAuthenticated.value = true // Unlock once
                WatchlistWorker.schedule(getApplication()) // Start background work
                onResult(true)
            } else {
                onResult(false)
            }
        }
    }
}
