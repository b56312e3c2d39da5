/*
 * Shows the user's holdings as a scrolling list under a running total, and lets each amount be
 * edited in place. The holdings come from the view model's portfolioItems flow and the total from
 * its totalValue state. A change to the list asks the view model to price it again. Each row's
 * save goes back through updateAsset with that row's own id, name, symbol and image.
 */
package com.example.risenatlas.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.risenatlas.viewmodel.PortfolioViewModel
import java.util.Locale

@Composable
fun PortfolioScreen(viewModel: PortfolioViewModel = viewModel()) {
    // collectAsState with no initial value works only on a StateFlow, so the first frame shows
    // that flow's current list, and every new list recomposes the screen.
    val items by viewModel.portfolioItems.collectAsState()
    val totalValue by viewModel.totalValue

    // The total is worked out again each time the stored holdings change.
    LaunchedEffect(items) { viewModel.refreshValues() }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Text("MY PORTFOLIO", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black, color = MaterialTheme.colorScheme.primary)
            // Locale.US keeps comma grouping and a dot decimal whatever the device locale, so
            // 33625.06 prints as $33,625.06 and 0.0 as $0.00.
            Text("Total value: ${String.format(Locale.US, "$%,.2f", totalValue)}", style = MaterialTheme.typography.headlineSmall)
        }
        // The header item above is always present, so an empty portfolio shows the total plus this
        // hint rather than a blank list.
        if (items.isEmpty()) {
            item { Text("No holdings yet. Open a coin to add it.", color = MaterialTheme.colorScheme.outline) }
        }
        // Keying rows by id keeps each row's remembered editor text with its holding when rows are
        // added or removed. LazyColumn rejects two items with the same key, so ids must be unique
        // in the list.
        items(items, key = { it.id }) { asset ->
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    // Locale.ROOT makes the upper-casing the same in every locale, so btc always
                    // shows as BTC.
                    Text("${asset.name} (${asset.symbol.uppercase(Locale.ROOT)})", fontWeight = FontWeight.Bold)
                    // The row passes its other fields back unchanged, so only the amount differs
                    // from the row shown.
                    AmountEditor(asset.amount, "Amount of ${asset.name}", Modifier.fillMaxWidth()) { amount ->
                        viewModel.updateAsset(asset.id, asset.name, asset.symbol, asset.image, amount)
                    }
                }
            }
        }
    }
}
