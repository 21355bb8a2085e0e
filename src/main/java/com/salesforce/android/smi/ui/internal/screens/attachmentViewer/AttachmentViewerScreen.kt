/*
 * Shows a conversation's attachments in a swipeable full-screen pager. The route builds its view
 * model from the start attachment id and the shared attachment list, then collects the start index
 * and the list as lifecycle-aware state. It draws the screen only once that list is non-empty. The
 * screen opens the pager at the start index and toggles between an immersive view and one with a
 * bottom action bar for the current page. While any page reports a zoom other than 1, swiping
 * between pages is turned off.
 */
package com.salesforce.android.smi.ui.internal.screens.attachmentViewer

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.SMIGlobalState
import com.salesforce.android.smi.ui.internal.common.component.ImmersibleScreen
import com.salesforce.android.smi.ui.internal.navigation.ChatFeedDestination
import com.salesforce.android.smi.ui.internal.screens.attachmentViewer.component.AttachmentBottomActionBar
import com.salesforce.android.smi.ui.internal.screens.attachmentViewer.component.AttachmentViewport
import com.salesforce.android.smi.ui.internal.screens.attachmentViewer.component.PdfPager
import com.salesforce.android.smi.ui.internal.theme.SMITheme

/**
 * Composable that shows the attachment viewer screen. This screen displays all the attachments
 * within a conversations as a card that can be horizontally scrolled.
 *
 * This screen is scrollable, allow the user to scroll through the images.
 * Transition between the fullscreen mode to show only the image to the chrome windows version where
 * other actions are enabled.
 *
 */
@Composable
fun AttachmentViewerRoute(
    backStackEntry: NavBackStackEntry,
    globalState: SMIGlobalState,
    sharedViewModel: AttachmentViewerRouteShared,
    onNavigate: (ChatFeedDestination) -> Unit = globalState::navigate,
    onClose: () -> Unit = { globalState.navigate(ChatFeedDestination.ChatFeed(null)) },
    startAttachmentId: String? = backStackEntry.arguments?.getString("attachmentId"),
) {
    // Factory that builds the view model from the start attachment and the shared attachment list
    val factory = object : ViewModelProvider.Factory {
        // The cast is unchecked because this factory builds an AttachmentViewerViewModel whatever
        // class is requested.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = AttachmentViewerViewModel(
            startAttachmentId,
            sharedViewModel.attachments,
        ) as T
    }

    // viewModel() calls the factory only when its store has no instance yet, so the start id and
    // list captured at that point persist across recompositions.
    val vm = viewModel<AttachmentViewerViewModel>(factory = factory)

    val initialIndex by vm.initialIndex.collectAsStateWithLifecycle()
    val attachments by vm.attachmentsList.collectAsStateWithLifecycle()
    // With an empty list nothing is drawn, so the pager is never built with zero pages.
    if (attachments.isNotEmpty()) {
        AttachmentViewerScreen(initialIndex, attachments, onClose, onNavigate)
    }
}

@Suppress("CyclomaticComplexMethod")
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun AttachmentViewerScreen(
    initialIndex: Int,
    attachmentList: List<FileAsset>,
    onClose: () -> Unit,
    onNavigate: (ChatFeedDestination) -> Unit,
) {
    // initialPage is read only on first composition, so a later initialIndex change does not move
    // the pager; with 3 attachments and initialIndex 2 it opens on the third page, while the
    // pageCount lambda rereads the list size.
    val pagerState = rememberPagerState(initialPage = initialIndex, pageCount = { attachmentList.size })
    ImmersibleScreen(
        R.string.smi_chat_feed_title,
        onClose,
        {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A tap on any page flips between immersive mode and the mode that shows the
                // action bar.
                AttachmentPager(this, pagerState, attachmentList, onClick = { toggleMode() })
                if (!isInImmersiveMode) {
                    // getOrNull passes null instead of throwing if currentPage is outside the
                    // list.
                    AttachmentBottomActionBar(
                        attachmentList.getOrNull(pagerState.currentPage),
                        onNavigate = onNavigate,
                        showSnackBar = showSnackBar
                    )
                }
            }
        },
    )
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun AttachmentPager(
    scope: ColumnScope,
    pagerState: PagerState,
    attachmentList: List<FileAsset>,
    onClick: () -> Unit,
) {
    // One flag serves every page, so the last zoom change reported by any page decides whether
    // swiping works.
    var enableScroll by remember {
        mutableStateOf(true)
    }
    // reverseLayout puts page 0 at the end of the row, so in a left-to-right layout later pages
    // sit to its left.
    HorizontalPager(
        state = pagerState,
        userScrollEnabled = enableScroll,
        reverseLayout = true,
        modifier = with(scope) { Modifier.fillMaxWidth().weight(1f) }
    ) { index ->
        val attachment = attachmentList[index]
        // An attachment whose file is null gets an empty page but still counts as a page.
        attachment.file?.let { file ->
            when (attachment) {
                is FileAsset.PdfAsset -> {
                    // Swiping stays on only at a zoom of exactly 1f; a zoom of 2.5 turns it off so
                    // drags pan the page instead of changing pages.
                    PdfPager(
                        file = file,
                        onZoomChanged = { enableScroll = it == 1f },
                        onClick = onClick,
                    )
                }
                else -> {
                    AttachmentViewport(
                        file = file,
                        onZoomChanged = { enableScroll = it == 1f },
                        onClick = onClick,
                    )
                }
            }
        }
    }
}

@Preview(showSystemUi = true)
@Composable
private fun AttachmentViewerScreenPreview() {
    // Three image assets share one id and an empty mime type, and the preview opens at index 0.
    val previewImages = List(3) { FileAsset.ImageAsset(id = "testname", mimeType = "") }
    SMITheme {
        AttachmentViewerScreen(0, previewImages, {}, {})
    }
}
