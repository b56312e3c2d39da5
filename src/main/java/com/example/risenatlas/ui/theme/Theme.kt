/*
 * Builds one dark Material colour scheme from the app colours and applies it to all content, with
 * no light or dynamic scheme.
 */
package com.example.risenatlas.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not set here keep the darkColorScheme defaults.
 */
private val RisenColorScheme = darkColorScheme(
    primary = RisenAccentBlue,
    onPrimary = RisenDeepBlue,
    secondary = PremiumWhite,
    onSecondary = RisenDeepBlue,
    background = RisenDeepBlue,
    onBackground = PremiumWhite,
    surface = RisenDeepBlue,
    onSurface = PremiumWhite,
    surfaceVariant = RisenSurfaceBlue,
    onSurfaceVariant = MutedWhite,
    outline = MutedWhite
)

@Composable
fun RisenAtlasTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = RisenColorScheme, content = content)
}
