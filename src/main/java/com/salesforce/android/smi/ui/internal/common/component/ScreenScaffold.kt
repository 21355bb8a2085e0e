/*
 * Wraps a Material 3 Scaffold with a branded top app bar and a snackbar host, and hands the
 * content its padding plus a snackbar callback. The snackbar state and a coroutine scope tied to
 * this composition are remembered here. The callback launches into that scope, so callers can
 * raise messages from plain click handlers.
 */
package com.salesforce.android.smi.ui.internal.common.component

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.theme.branding
import kotlinx.coroutines.launch

/**
 * A screen with a top bar (back button, [title], [actions]; left out while [showTopBar] is false)
 * above [content]. Content gets the padding the bars take and a function that shows a message in a
 * snackbar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ScreenScaffold(
    title: String,
    onBack: () -> Unit,
    backButtonIcon: ImageVector = Icons.AutoMirrored.Filled.ArrowBack,
    containerColor: Color = MaterialTheme.branding.chatFeed.chatBackground,
    actions: @Composable RowScope.() -> Unit = {},
    showTopBar: Boolean = true,
    content: @Composable (innerPadding: PaddingValues, showSnackBar: (String) -> Unit) -> Unit,
) {
    // Remembered so a showing or queued snackbar survives recomposition; a new state on each
    // recomposition would drop it.
    val snackbarHostState = remember { SnackbarHostState() }
    // This scope is cancelled when the composable leaves composition, which also cancels any
    // snackbar still waiting.
    val coroutineScope = rememberCoroutineScope()
    // Remembered on both keys, so content gets the same lambda instance across recompositions.
    // showSnackbar suspends until the message is dismissed, so each call launches its own
    // coroutine, and further messages queue behind the one showing.
    val showSnackBar: (String) -> Unit = remember(snackbarHostState, coroutineScope) {
        { message -> coroutineScope.launch { snackbarHostState.showSnackbar(message) } }
    }
    Scaffold(
        topBar = {
            if (showTopBar) {
                // Colors come from the branding's common navigation values; action icons reuse the
                // navigation icon color.
                TopAppBar(
                    title = { Text(text = title) },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(imageVector = backButtonIcon, contentDescription = stringResource(R.string.smi_navigation_back))
                        }
                    },
                    actions = actions,
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.branding.common.navigationBackground,
                        titleContentColor = MaterialTheme.branding.common.navigationText,
                        navigationIconContentColor = MaterialTheme.branding.common.navigationIcon,
                        actionIconContentColor = MaterialTheme.branding.common.navigationIcon,
                    ),
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = containerColor,
    ) { innerPadding ->
        content(innerPadding, showSnackBar)
    }
}
