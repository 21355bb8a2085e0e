package com.salesforce.android.smi.ui.internal.common.component

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import com.salesforce.android.smi.ui.internal.common.domain.extensions.hideSystemUI
import com.salesforce.android.smi.ui.internal.common.domain.extensions.showSystemUI

/**
 * What an ImmersibleScreen's content can read and do: whether the bars are hidden, switch between
 * the two modes, and show a message in a snackbar.
 */
internal class ImmersibleScreenScope(
    val isInImmersiveMode: Boolean,
    val toggleMode: () -> Unit,
    val showSnackBar: (String) -> Unit,
)

/**
 * A screen with a top bar (close button and [title]) that, in immersive mode, hides that bar and
 * the system bars so the content fills the screen.
 */
@Composable
internal fun ImmersibleScreen(
    @StringRes title: Int,
    onClose: () -> Unit,
    content: @Composable ImmersibleScreenScope.() -> Unit,
) {
    val view = LocalView.current
    var isInImmersiveMode by remember { mutableStateOf(false) }
    // Leaving the screen always gives the system bars back.
    DisposableEffect(view) { onDispose { view.showSystemUI() } }

    ScreenScaffold(
        title = stringResource(title),
        onBack = onClose,
        backButtonIcon = Icons.Filled.Close,
        showTopBar = !isInImmersiveMode,
    ) { innerPadding, showSnackBar ->
        Box(modifier = Modifier.padding(innerPadding)) {
            ImmersibleScreenScope(
                isInImmersiveMode = isInImmersiveMode,
                toggleMode = {
                    isInImmersiveMode = !isInImmersiveMode
                    if (isInImmersiveMode) view.hideSystemUI() else view.showSystemUI()
                },
                showSnackBar = showSnackBar,
            ).content()
        }
    }
}
