/*
 * Lets the user edit and save the display name and flip the analyst voice between male and female.
 * The name field edits a local draft that reaches the view model only on Save. The voice switch
 * and its label read the view model's state directly and change only through toggleVoice.
 */
package com.example.risenatlas.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.risenatlas.viewmodel.SettingsViewModel

@Composable
fun SettingsScreen(onBack: () -> Unit, viewModel: SettingsViewModel = viewModel()) {
    val userName by viewModel.userName.collectAsState()
    val isMaleVoice by viewModel.isMaleVoice
    // Keyed on the stored name, so the draft restarts from the saved value whenever that value
    // changes, and any unsaved typing is dropped.
    var name by remember(userName) { mutableStateOf(userName) }

    Scaffold(
        topBar = { BackTopBar("SETTINGS", onBack) },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).fillMaxSize().padding(16.dp)) {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Your Name") },
                singleLine = true
            )
            Spacer(Modifier.height(12.dp))
            // A blank or whitespace-only draft, such as three spaces, keeps the button disabled,
            // so this button never sends an empty name.
            Button(onClick = { viewModel.updateUserName(name) }, enabled = name.isNotBlank()) {
                Text("Save name")
            }
            Spacer(Modifier.height(32.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(if (isMaleVoice) "Analyst voice: Male" else "Analyst voice: Female")
                // The new checked value is ignored: each change just flips the view model's flag,
                // and the switch moves only when isMaleVoice recomposes with the new value.
                Switch(checked = isMaleVoice, onCheckedChange = { viewModel.toggleVoice() })
            }
        }
    }
}
