/*
 * Holds two pieces shared by the screens: a top bar with a back arrow, and an amount field with a
 * save button. BackTopBar matches the screen background and hands the tap to its caller.
 * AmountEditor keeps its own text, and only text that parses as a number is passed on to its
 * caller.
 */
package com.example.risenatlas.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
fun BackTopBar(title: String, onBack: () -> Unit) {
    TopAppBar(
        title = { Text(title, fontWeight = FontWeight.Black) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The Back description is how tests and accessibility services find this button.
                // The auto-mirrored arrow flips in right-to-left layouts.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.background,
            titleContentColor = MaterialTheme.colorScheme.primary
        )
    )
}

/**
 * A number field for a holding and its save button; saving 0 removes the holding.
 */
@Composable
fun AmountEditor(amount: Double?, label: String, modifier: Modifier = Modifier, onSave: (Double) -> Unit) {
    // Keyed on amount, so a new amount resets the text, for example 0.5 to "0.5". A null amount
    // gives an empty field, and unsaved typing is lost whenever amount changes.
    var text by remember(amount) { mutableStateOf(amount?.toString() ?: "") }
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.weight(1f),
            label = { Text(label) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
        )
        Spacer(Modifier.width(12.dp))
        // Both the enabled check and the click parse the current text. So "" or "abc" leave the
        // button off, while "0" or "1e-4" are accepted and passed on as doubles.
        Button(onClick = { text.toDoubleOrNull()?.let(onSave) }, enabled = text.toDoubleOrNull() != null) {
            Text("Save")
        }
    }
}
