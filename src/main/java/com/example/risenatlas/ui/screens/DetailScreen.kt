package com.example.risenatlas.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.risenatlas.viewmodel.DetailViewModel
import com.example.risenatlas.viewmodel.PortfolioViewModel
import java.util.Locale

@Composable
fun DetailScreen(
    coinId: String,
    onBack: () -> Unit,
    viewModel: DetailViewModel = viewModel(),
    portfolioViewModel: PortfolioViewModel = viewModel()
) {
    val coin by viewModel.coin
    val deepDive by viewModel.deepDive
    val isLoading by viewModel.isLoading
    val holdings by portfolioViewModel.portfolioItems.collectAsState()

    LaunchedEffect(coinId) { viewModel.loadCoinDetail(coinId) }

    Scaffold(
        topBar = { BackTopBar(coin?.name ?: "COIN", onBack) },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Box(modifier = Modifier.padding(paddingValues).fillMaxSize()) {
            val current = coin
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else if (current == null) {
                Text("Coin not found.", modifier = Modifier.align(Alignment.Center))
            } else {
                Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
                    Text(current.name, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black)
                    Text(current.symbol.uppercase(Locale.ROOT), color = MaterialTheme.colorScheme.outline)
                    Spacer(Modifier.height(12.dp))
                    Text(formatPrice(current.current_price), style = MaterialTheme.typography.headlineSmall)
                    ChangeText(current.price_change_percentage_24h)
                    Spacer(Modifier.height(24.dp))
                    Text("DEEP DIVE", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.height(8.dp))
                    Text(deepDive, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(24.dp))
                    AmountEditor(
                        amount = holdings.find { it.id == current.id }?.amount,
                        label = "Amount held",
                        modifier = Modifier.fillMaxWidth()
                    ) { amount ->
                        portfolioViewModel.updateAsset(current.id, current.name, current.symbol, current.image, amount)
                    }
                }
            }
        }
    }
}
