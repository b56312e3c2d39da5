package com.example.risenatlas.viewmodel

/**
 * MainViewModel.authState never emits Authenticated; the unlock is tracked in a separate flag.
 */
sealed class AppAuthState {
    object Loading : AppAuthState()
    object Onboarding : AppAuthState() // For Name Input
    object SetupPin : AppAuthState()   // For Creating PIN
    object Login : AppAuthState()      // For Existing PIN Entry
    object Authenticated : AppAuthState() // Success state
}
