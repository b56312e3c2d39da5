package com.example.risenatlas.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.risenatlas.data.model.Coin
import com.example.risenatlas.db.WatchlistEntity
import com.example.risenatlas.viewmodel.MarketViewModel
import java.util.Locale

private val GainGreen = Color(0xFF4CAF50)
private val LossRed = Color(0xFFEF5350)

@Composable
fun settingsIcon() {
    Icon(Icons.Default.Settings, contentDescription = "Settings")
}

@Composable
fun refreshIcon() {
    Icon(Icons.Default.Refresh, contentDescription = "Refresh")
}

@Composable
fun searchPlaceholder() {
    Text("Search by name or symbol")
}

@Composable
fun searchLeadingIcon() {
    Icon(Icons.Default.Search, contentDescription = null)
}

@Composable
fun speakIcon() {
    Icon(
        Icons.AutoMirrored.Filled.VolumeUp,
        contentDescription = "Speak analysis",
        tint = MaterialTheme.colorScheme.primary
    )
}

@Composable
fun emptyWatchlistMessage() {
    Text(
        "Your watchlist is empty. Tap a star to add a coin.",
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.outline,
        textAlign = TextAlign.Center
    )
}

@Composable
fun CategoryChip(label: String, isSelected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = isSelected,
        onClick = onClick,
        label = { Text(label) },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = MaterialTheme.colorScheme.primary,
            selectedLabelColor = MaterialTheme.colorScheme.onPrimary
        )
    )
}

/** Prices under one dollar keep six decimals, so small coins do not show as $0.00. */
fun formatPrice(price: Double): String =
    if (price >= 1) String.format(Locale.US, "$%,.2f", price) else String.format(Locale.US, "$%.6f", price)

fun formatChange(change: Double): String = String.format(Locale.US, "%+.2f%%", change)

@Composable
fun ChangeText(change: Double) {
    Text(
        formatChange(change),
        color = if (change >= 0) GainGreen else LossRed,
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = FontWeight.Bold
    )
}

@Composable
fun MarketItem(
    coin: Coin,
    onNavigateToDetail: (String) -> Unit,
    watchlist: List<WatchlistEntity>,
    viewModel: MarketViewModel
) {
    val isWatched = watchlist.any { it.id == coin.id }
    Card(
        modifier = Modifier.fillMaxWidth().clickable { onNavigateToDetail(coin.id) },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(coin.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(
                    coin.symbol.uppercase(Locale.ROOT),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.outline
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(formatPrice(coin.current_price), style = MaterialTheme.typography.titleSmall)
                ChangeText(coin.price_change_percentage_24h)
            }
            IconButton(onClick = { viewModel.toggleWatchlist(coin) }) {
                Icon(
                    if (isWatched) Icons.Default.Star else Icons.Default.StarBorder,
                    contentDescription = if (isWatched) "Remove ${coin.name} from watchlist" else "Add ${coin.name} to watchlist",
                    tint = if (isWatched) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline
                )
            }
        }
    }
}
