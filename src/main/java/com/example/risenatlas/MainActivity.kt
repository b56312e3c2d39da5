package com.example.risenatlas

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.risenatlas.ui.screens.DetailScreen
import com.example.risenatlas.ui.screens.MarketScreen
import com.example.risenatlas.ui.screens.OnboardingScreen
import com.example.risenatlas.ui.screens.PinScreen
import com.example.risenatlas.ui.screens.PortfolioScreen
import com.example.risenatlas.ui.screens.SettingsScreen
import com.example.risenatlas.ui.theme.RisenAtlasTheme
import com.example.risenatlas.viewmodel.AppAuthState
import com.example.risenatlas.viewmodel.MainViewModel
import com.example.risenatlas.viewmodel.SettingsViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            RisenAtlasTheme {
                Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    RisenAtlasRoot()
                }
            }
        }
    }
}

/**
 * Follows authState until the PIN is entered; authState stays Login after the unlock, so the
 * unlock flag decides when the app itself shows.
 */
@Composable
fun RisenAtlasRoot(mainViewModel: MainViewModel = viewModel()) {
    val authState by mainViewModel.authState.collectAsState()
    if (mainViewModel.isUserAuthenticated) {
        RisenAtlasNavigation()
        return
    }
    when (authState) {
        AppAuthState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        AppAuthState.Onboarding -> OnboardingScreen(onGetStarted = mainViewModel::completeOnboarding)
        AppAuthState.SetupPin -> PinScreen(isSetup = true) { pin, _ -> mainViewModel.savePin(pin) }
        AppAuthState.Login -> PinScreen(isSetup = false) { pin, onResult -> mainViewModel.authenticate(pin, onResult) }
        AppAuthState.Authenticated -> RisenAtlasNavigation()
    }
}

@Composable
fun RisenAtlasNavigation() {
    val navController = rememberNavController()
    // One SettingsViewModel for the activity, so the voice picked in settings is the one that speaks
    // on the market screen.
    val settingsViewModel: SettingsViewModel = viewModel()

    Scaffold(
        bottomBar = { BottomBar(navController) },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        NavHost(navController, startDestination = "market", modifier = Modifier.padding(paddingValues)) {
            composable("market") {
                MarketScreen(
                    onNavigateToSettings = { navController.navigate("settings") },
                    onNavigateToDetail = { coinId -> navController.navigate("detail/$coinId") },
                    settingsViewModel = settingsViewModel
                )
            }
            composable("detail/{coinId}", arguments = listOf(navArgument("coinId") { type = NavType.StringType })) {
                DetailScreen(
                    coinId = it.arguments?.getString("coinId") ?: "",
                    onBack = { navController.popBackStack() }
                )
            }
            composable("settings") {
                SettingsScreen(onBack = { navController.popBackStack() }, viewModel = settingsViewModel)
            }
            composable("portfolio") { PortfolioScreen() }
        }
    }
}

@Composable
private fun BottomBar(navController: NavHostController) {
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    NavigationBar(containerColor = MaterialTheme.colorScheme.surfaceVariant) {
        listOf(
            Triple("market", "Market", Icons.AutoMirrored.Filled.ShowChart),
            Triple("portfolio", "Portfolio", Icons.Default.AccountBalanceWallet)
        ).forEach { (route, label, icon: ImageVector) ->
            NavigationBarItem(
                selected = currentRoute == route,
                onClick = {
                    navController.navigate(route) {
                        popUpTo("market")
                        launchSingleTop = true
                    }
                },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(label) }
            )
        }
    }
}
