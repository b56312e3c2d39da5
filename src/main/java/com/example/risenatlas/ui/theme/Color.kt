/*
 * Fixed colours from which the app's single dark colour scheme is built.
 */
package com.example.risenatlas.ui.theme

import androidx.compose.ui.graphics.Color

val RisenDeepBlue = Color(0xFF0A1628)
val RisenSurfaceBlue = Color(0xFF15284A)
val RisenAccentBlue = Color(0xFF4FC3F7)
val PremiumWhite = Color(0xFFF5F7FA)
val MutedWhite = Color(0xFFA9B6C8)
