/*
 * Runs a two-step onboarding flow. It first shows an introduction with a list of features, then
 * shows a form that asks for a name. OnboardingScreen owns both the step and the typed name, and
 * it passes them down to IntroContent and ProfileContent as values and callbacks. The flow ends
 * only when onGetStarted is invoked with a non-blank name. The two step composables hold no state
 * of their own.
 */
package com.example.risenatlas.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.risenatlas.ui.theme.MutedWhite
import com.example.risenatlas.ui.theme.PremiumWhite
import com.example.risenatlas.ui.theme.RisenAccentBlue
import com.example.risenatlas.ui.theme.RisenDeepBlue
import com.example.risenatlas.ui.theme.RisenSurfaceBlue

/**
 * Hosts both steps over a vertical gradient background. Nothing here ever sets the step back to 1,
 * so once the intro is dismissed it does not return while this state is remembered.
 */
@Composable
fun OnboardingScreen(onGetStarted: (String) -> Unit) {
    // Holds 1 while the intro is shown. Any other value, here only 2, selects the profile step.
    var step by remember { mutableStateOf(1) }
    // The name is kept here rather than in ProfileContent, so the typed text outlives the step
    // switch and is available for the final callback.
    var name by remember { mutableStateOf("") }
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(RisenDeepBlue, RisenSurfaceBlue)))
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The lambda branches on currentStep rather than on step. During the animation, the
        // outgoing and incoming copies each draw their own step instead of both drawing the new
        // one.
        AnimatedContent(targetState = step, label = "onboarding_step") { currentStep ->
            if (currentStep == 1) {
                IntroContent { step = 2 }
            } else {
                // The name is sent back up through onNameChange and re-read from parent state on
                // each keystroke. This keeps the text field controlled.
                ProfileContent(name, { name = it }) { 
                    // This repeats the button's blank check as a second guard. The name is passed
                    // exactly as typed, so "  Ana " arrives with its spaces intact.
                    if (name.isNotBlank()) onGetStarted(name)
                }
            }
        }
    }
}

/**
 * Draws the title, tagline and feature rows. The button's only action is the onNext callback,
 * which the parent uses to advance the step.
 */
@Composable
fun IntroContent(onNext: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            "RISEN ATLAS",
            style = MaterialTheme.typography.displayMedium,
            color = RisenAccentBlue,
            fontWeight = FontWeight.Black,
            letterSpacing = 4.sp
        )
        Spacer(Modifier.height(16.dp))
        Text(
            "Your Intelligent Market Analyst",
            style = MaterialTheme.typography.headlineSmall,
            color = PremiumWhite.copy(alpha = 0.8f),
            textAlign = TextAlign.Center
        )
        
        Spacer(Modifier.height(48.dp))
        
        // The first argument of each row is the emoji plus the short label shown in large type.
        // The second argument is the body text beside it.
        CapabilityItem("🧠 AI Insights", "Real-time market analysis powered by Gemini 2.0")
        CapabilityItem("🎙️ Voice Analyst", "Hear the market pulse with natural AI voices")
        CapabilityItem("🛡️ Academy", "Master crypto with our premium learning hub")
        CapabilityItem("🔒 Secure", "Protected by a 5-digit security pin")
        
        Spacer(Modifier.height(64.dp))
        
        // The button spans the full width at 56dp tall, matching the finish button on the profile
        // step.
        Button(
            onClick = onNext, 
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = RisenAccentBlue, contentColor = RisenDeepBlue)
        ) {
            Text("BEGIN YOUR AUDIT", fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Stateless. It shows the given name and reports edits and the finish tap through its two
 * callbacks.
 */
@Composable
fun ProfileContent(name: String, onNameChange: (String) -> Unit, onFinish: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            "WHO ARE YOU?",
            style = MaterialTheme.typography.headlineMedium,
            color = PremiumWhite,
            fontWeight = FontWeight.Black,
            letterSpacing = 2.sp
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "This name will appear on your Risen Academy certificates.",
            style = MaterialTheme.typography.bodyMedium,
            color = MutedWhite,
            textAlign = TextAlign.Center
        )
        
        Spacer(Modifier.height(48.dp))
        
        // Set to a single line, so the entered value holds no line breaks. The border and cursor
        // use the accent colour when focused and a half-transparent muted white when not.
        OutlinedTextField(
            value = name,
            onValueChange = onNameChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Your Name") },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = PremiumWhite,
                unfocusedTextColor = PremiumWhite,
                cursorColor = RisenAccentBlue,
                focusedBorderColor = RisenAccentBlue,
                unfocusedBorderColor = MutedWhite.copy(alpha = 0.5f)
            )
        )
        
        Spacer(Modifier.height(32.dp))
        
        // The button stays disabled while the name is empty or whitespace only. For example, "   "
        // keeps it greyed out, and "A" enables it.
        Button(
            onClick = onFinish, 
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(12.dp),
            enabled = name.isNotBlank(),
            colors = ButtonDefaults.buttonColors(containerColor = RisenAccentBlue, contentColor = RisenDeepBlue)
        ) {
            Text("ENTER RISEN ATLAS", fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Lays out one feature row: the icon string at the left, a 16dp gap, then the description filling
 * the rest of the width.
 */
@Composable
fun CapabilityItem(icon: String, description: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Drawn at 24sp whatever string is passed, so the emoji and label text both appear at that
        // size.
        Text(icon, fontSize = 24.sp)
        Spacer(Modifier.width(16.dp))
        Text(description, style = MaterialTheme.typography.bodyLarge, color = PremiumWhite)
    }
}
