/*
 * Holds the user's display name and a text-to-speech engine for the settings screen. userName
 * mirrors the name stored by SecurityManager and shows a default until that source emits, while
 * updateUserName writes changes back asynchronously. The engine is created with this view model as
 * its init listener. Once it reports success, the locale is set to US English and updateVoice
 * applies the pitch, rate and voice that match isMaleVoice. toggleVoice flips that flag and
 * applies the settings again, and onCleared stops and shuts the engine down.
 */
package com.example.risenatlas.viewmodel

import android.app.Application
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.risenatlas.data.SecurityManager
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.Locale

class SettingsViewModel(application: Application) : AndroidViewModel(application), TextToSpeech.OnInitListener {
    private val securityManager = SecurityManager(application)

    val isMaleVoice = mutableStateOf(true)

    val userName = securityManager.userName.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        "Risen Explorer"
    )

    fun updateUserName(name: String) {
        viewModelScope.launch {
            securityManager.setUserName(name)
        }
    }

    /**
     * Passing this as the listener means onInit runs once the engine has finished starting.
     */
    private var tts: TextToSpeech? = TextToSpeech(application, this)

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            tts?.language = Locale.US
            updateVoice()
        }
    }

    fun toggleVoice() {
        isMaleVoice.value = !isMaleVoice.value
        updateVoice()
    }

    private fun updateVoice() {
        val currentTts = tts ?: return
        // This list can be null or empty, so the name searches below run only when voices are
        // listed, while pitch and rate are set either way.
        val voices = currentTts.voices
        
        if (isMaleVoice.value) {
            // Deeper and slightly slower tone
            currentTts.setPitch(0.85f)
            currentTts.setSpeechRate(0.9f)
            
            if (!voices.isNullOrEmpty()) {
                // Pick the first voice whose name hints at a male or low variant
                voices.find { 
                    val name = it.name.lowercase()
                    (name.contains("male") && !name.contains("female")) || name.contains("en-us-x-sfg") || name.contains("low")
                }?.let { currentTts.voice = it }
            }
        } else {
            // Higher and slightly faster tone
            currentTts.setPitch(1.2f)
            currentTts.setSpeechRate(1.05f)
            
            if (!voices.isNullOrEmpty()) {
                // Pick the first voice whose name hints at a female or high variant
                voices.find {
                    val name = it.name.lowercase()
                    name.contains("female") || name.contains("en-us-x-tpf") || name.contains("high")
                }?.let { currentTts.voice = it }
            }
        }
    }

    fun speak(text: String) {
        // QUEUE_FLUSH drops any speech that is still queued or playing, so each call interrupts
        // the previous one.
        tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
    }

    override fun onCleared() {
        super.onCleared()
        tts?.stop()
        tts?.shutdown()
    }
}
