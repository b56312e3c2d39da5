/*
 * Builds the market screen: a top bar with a greeting, settings and refresh buttons and a search
 * field, above one lazy list holding an analyst insight card, a category picker, a section header
 * with a watchlist toggle, and the coin rows. Coins, the analysis text, the loading flags, the
 * watchlist and the selected category come from MarketViewModel, while the user name and speech
 * come from SettingsViewModel. The search text and the watchlist-only flag live only in this
 * composable, so the list is filtered during composition: first by the query, then by watchlist
 * membership. Category changes go to the view model and are not filtered here.
 */
package com.example.risenatlas.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.risenatlas.viewmodel.MarketViewModel
import com.example.risenatlas.viewmodel.SettingsViewModel

/**
 * Both view models default to viewModel(), so they are scoped to the nearest ViewModelStoreOwner,
 * and a caller or test can pass its own instances instead.
 */
@Composable
fun MarketScreen(
    onNavigateToSettings: () -> Unit,
    onNavigateToDetail: (String) -> Unit,
    viewModel: MarketViewModel = viewModel(),
    settingsViewModel: SettingsViewModel = viewModel()
) {
    val coins by viewModel.coins
    val aiAnalysis by viewModel.aiAnalysis
    val isLoading by viewModel.isLoading
    val isAiLoading by viewModel.isAiLoading
    // The watchlist and the user name are flows turned into Compose state here, so a new emission
    // recomposes the screen just as the delegated view model properties above do.
    val watchlist by viewModel.watchlist.collectAsState()
    val selectedCategory by viewModel.selectedCategory
    val userName by settingsViewModel.userName.collectAsState()
    // These two values are kept with remember rather than rememberSaveable, so they survive
    // recomposition but are reset to false and empty text when the activity is recreated.
    var showWatchlistOnly by remember { mutableStateOf(false) }
    var searchQuery by remember { mutableStateOf("") }
    
    // Category ids paired with their display labels; a null id means all categories
    val categories = listOf(
        null to "All",
        "meme-token" to "Memecoins",
        "decentralized-finance-defi" to "DeFi",
        "layer-1" to "Layer 1",
        "gaming" to "Gaming",
        "artificial-intelligence" to "AI"
    )

    // Theme colors are read once per composition and then captured by the nested lambdas below.
    val primaryColor = MaterialTheme.colorScheme.primary
    val secondaryColor = MaterialTheme.colorScheme.secondary
    val backgroundColor = MaterialTheme.colorScheme.background
    val surfaceVariant = MaterialTheme.colorScheme.surfaceVariant

    Scaffold(
        topBar = {
            Column {
                CenterAlignedTopAppBar(
                    title = { 
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("RISEN ATLAS MARKET", fontWeight = FontWeight.Black, letterSpacing = 1.5.sp, style = MaterialTheme.typography.titleLarge)
                            // Only the first space-separated word of the name is shown, so a name
                            // of "first second" greets "first". split always returns at least one
                            // element, so a blank name yields an empty greeting rather than null.
                            Text(
                                "Welcome back, ${userName.split(" ").firstOrNull() ?: ""}",
                                style = MaterialTheme.typography.labelSmall,
                                color = secondaryColor,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = onNavigateToSettings) {
                            settingsIcon()
                        }
                    },
                    actions = {
                        IconButton(onClick = { viewModel.refresh() }) {
                            refreshIcon()
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = backgroundColor, titleContentColor = primaryColor)
                )
                
                // Each keystroke replaces searchQuery, which recomposes the body and reruns the
                // filtering below, with no debounce.
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = { searchQuery = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    placeholder = {
                        searchPlaceholder()
                    },
                    leadingIcon = {
                        searchLeadingIcon()
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = surfaceVariant.copy(alpha = 0.3f),
                        unfocusedContainerColor = surfaceVariant.copy(alpha = 0.3f),
                        focusedBorderColor = secondaryColor,
                        unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                    )
                )
            }
        },
        containerColor = backgroundColor
    ) { paddingValues ->
        Box(modifier = Modifier
            .padding(paddingValues)
            .fillMaxSize()) {
            // The full-screen spinner appears only while loading with no coins yet. A refresh that
            // has existing coins keeps the old list on screen instead of blanking it.
            if (isLoading && coins.isEmpty()) {
                CircularProgressIndicator(color = primaryColor, modifier = Modifier.align(Alignment.Center))
            } else {
                // An empty query skips filtering. Otherwise a coin matches if its name or symbol
                // contains the query, ignoring case, so "bt" matches the symbol "BTC". A query of
                // only spaces is not empty and is matched literally.
                val filteredByQuery = if (searchQuery.isEmpty()) coins else coins.filter { 
                    it.name.contains(searchQuery, ignoreCase = true) || it.symbol.contains(searchQuery, ignoreCase = true)
                }
                // Watchlist filtering runs after the search, so both narrow the list together.
                // Membership is checked by coin id, which scans the whole watchlist once for every
                // remaining coin.
                val displayCoins = if (showWatchlistOnly) {
                    filteredByQuery.filter { coin -> watchlist.any { it.id == coin.id } }
                } else {
                    filteredByQuery
                }
                
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // This slot is always the first list item. While a search is active it simply
                    // emits nothing, although the list still spaces it from the next item.
                    item {
                        if (searchQuery.isEmpty()) {
                            // The card is hidden during a search. Its speak action passes the
                            // current analysis text to the settings view model.
                            AnalystInsightCard(
                                insight = aiAnalysis,
                                isLoading = isAiLoading,
                                onSpeak = { settingsViewModel.speak(aiAnalysis) }
                            )
                        }
                    }

                    item {
                        Column {
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = "CATEGORIES",
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.Black,
                                color = primaryColor.copy(alpha = 0.6f),
                                letterSpacing = 1.sp
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            LazyRow(
                                contentPadding = PaddingValues(bottom = 8.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // The pair is destructured into id and label. Because
                                // selectedCategory and the "All" id are both null when no category
                                // is chosen, "All" shows as selected by default.
                                items(categories) { (id, label) ->
                                    CategoryChip(
                                        label = label,
                                        isSelected = selectedCategory == id,
                                        onClick = { viewModel.selectCategory(id) }
                                    )
                                }
                            }
                        }
                    }

                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The title follows a fixed order of precedence. Watchlist mode wins;
                            // otherwise a selected category shows its label in upper case, so
                            // "layer-1" shows "LAYER 1". An id missing from the list falls back to
                            // "MARKET", and no category gives "TOP MOVERS".
                            val sectionTitle = if (showWatchlistOnly) "MY WATCHLIST" 
                                             else if (selectedCategory != null) categories.find { it.first == selectedCategory }?.second?.uppercase() ?: "MARKET"
                                             else "TOP MOVERS"
                            
                            Text(
                                text = sectionTitle,
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.Black,
                                color = secondaryColor,
                                letterSpacing = 1.sp
                            )
                            // The toggle only flips local state. It changes the button label, the
                            // section title and the filtering, but the view model is never told.
                            TextButton(onClick = { showWatchlistOnly = !showWatchlistOnly }) {
                                Text(
                                    if (showWatchlistOnly) "Show All" else "Watchlist Only",
                                    style = MaterialTheme.typography.labelMedium,
                                    color = primaryColor.copy(alpha = 0.7f)
                                )
                            }
                        }
                    }
                    
                    // The empty message appears only in watchlist mode. An empty result from
                    // search or category filtering in normal mode shows just the header with no
                    // rows.
                    if (showWatchlistOnly && displayCoins.isEmpty()) {
                        item {
                            emptyWatchlistMessage()
                        }
                    }

                    // Each row receives the detail navigation callback, the current watchlist and
                    // the view model itself.
                    items(displayCoins) { coin ->
                        MarketItem(coin, onNavigateToDetail, watchlist, viewModel)
                    }
                }
            }
        }
    }
}

/**
 * A stateless card that shows whatever insight text it is given, a small spinner beside its header
 * while isLoading is true, and a button that invokes onSpeak.
 */
@Composable
fun AnalystInsightCard(insight: String, isLoading: Boolean, onSpeak: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
    ) {
        Column(modifier = Modifier.padding(24.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.AutoAwesome,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.secondary
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        "POCKET ANALYST",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Black,
                        color = MaterialTheme.colorScheme.primary,
                        letterSpacing = 1.2.sp
                    )
                    // The spinner is added next to the title instead of replacing the text, so the
                    // previous insight stays readable while a new one loads.
                    if (isLoading) {
                        Spacer(modifier = Modifier.width(12.dp))
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                            color = MaterialTheme.colorScheme.secondary
                        )
                    }
                }
                
                // The speak button stays enabled while loading and when the text is empty. It
                // forwards every tap to onSpeak.
                IconButton(
                    onClick = onSpeak,
                    modifier = Modifier.size(32.dp),
                    colors = IconButtonDefaults.iconButtonColors(containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
                ) {
                    speakIcon()
                }
            }
            
            Spacer(modifier = Modifier.height(16.dp))
            
            // The insight is shown exactly as provided, with no placeholder for an empty string,
            // so an empty insight leaves only the header visible.
            Text(
                text = insight,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                lineHeight = 24.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
