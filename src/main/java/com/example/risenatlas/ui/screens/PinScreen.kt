package com.example.risenatlas.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.risenatlas.ui.theme.MutedWhite
import com.example.risenatlas.ui.theme.PremiumWhite
import com.example.risenatlas.ui.theme.RisenAccentBlue
import com.example.risenatlas.ui.theme.RisenDeepBlue
import com.example.risenatlas.ui.theme.RisenSurfaceBlue

const val PIN_LENGTH = 5

/**
 * Creates the PIN when isSetup, else unlocks with it. onSubmit reports whether the PIN was taken;
 * a refused one shows an error and clears the field.
 */
@Composable
fun PinScreen(isSetup: Boolean, onSubmit: (String, (Boolean) -> Unit) -> Unit) {
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(RisenDeepBlue, RisenSurfaceBlue)))
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            if (isSetup) "CREATE YOUR PIN" else "ENTER YOUR PIN",
            style = MaterialTheme.typography.headlineMedium,
            color = PremiumWhite,
            fontWeight = FontWeight.Black,
            letterSpacing = 2.sp
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "$PIN_LENGTH digits keep your atlas private.",
            style = MaterialTheme.typography.bodyMedium,
            color = MutedWhite,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(32.dp))
        OutlinedTextField(
            value = pin,
            onValueChange = { input ->
                if (input.length <= PIN_LENGTH && input.all { it.isDigit() }) {
                    pin = input
                    error = null
                }
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("PIN") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            isError = error != null,
            supportingText = { error?.let { Text(it) } },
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
        Button(
            onClick = {
                onSubmit(pin) { accepted ->
                    if (!accepted) {
                        error = "Wrong PIN. Try again."
                        pin = ""
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(12.dp),
            enabled = pin.length == PIN_LENGTH,
            colors = ButtonDefaults.buttonColors(
                containerColor = RisenAccentBlue,
                contentColor = RisenDeepBlue,
                disabledContainerColor = MutedWhite.copy(alpha = 0.3f),
                disabledContentColor = Color.White.copy(alpha = 0.6f)
            )
        ) {
            Text(if (isSetup) "SAVE PIN" else "UNLOCK", fontWeight = FontWeight.Bold)
        }
    }
}
