/*
 * Renders one form input section as a centered title, an optional hint and a scrollable box
 * holding the input, and keeps that box scrolled to its bottom. A global layout listener on the
 * hosting view and the input's own callback both call the same scroll lambda. That lambda launches
 * the scroll on the composition's coroutine scope. A preview builds a hundred-line text input so
 * the box overflows and the scrolling can be seen.
 */
package com.salesforce.android.smi.ui.internal.screens.form.components

import android.view.ViewTreeObserver
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputSection
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormFormat
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.common.domain.extensions.messageContent
import com.salesforce.android.smi.ui.internal.common.preview.PreviewTestData
import com.salesforce.android.smi.ui.internal.screens.form.components.inputs.FormSingleInput
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding
import kotlinx.coroutines.launch

@Composable
internal fun FormMessageSection(
    modifier: Modifier = Modifier,
    section: InputSection,
    validationError: Input.ValidationError?
) {
    // This scroll state is shared by the Box's verticalScroll and scrollToBottom, so the lambda
    // moves the box that holds the input.
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()

    // Nothing is launched when the box is already at its end or its content fits; canScrollForward
    // is false then. scrollTo suspends, so it runs in a coroutine.
    val scrollToBottom: () -> Unit = {
        if (scrollState.canScrollForward) {
            coroutineScope.launch { scrollState.scrollTo(scrollState.maxValue) }
        }
    }

    // Keep the content scrolled to the bottom whenever the layout changes.
    val viewTreeObserver = LocalView.current.viewTreeObserver
    // Keyed on the observer, so a different observer re-runs the effect. onDispose unregisters the
    // listener once the section leaves composition.
    DisposableEffect(viewTreeObserver) {
        // Runs after every global layout pass of the view tree, not only when this section
        // changes.
        val listener = ViewTreeObserver.OnGlobalLayoutListener { scrollToBottom() }
        viewTreeObserver.addOnGlobalLayoutListener(listener)
        onDispose {
            viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SMIDimens.Padding.dp4),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only a single-input section produces content here.
        when (section) {
            is InputSection.SingleInputSection -> {
                val input = section.input
                // required is nullable. Only true wraps the title in the required-format string;
                // null or false shows the bare title.
                Text(
                    text = if (input.required == true) stringResource(R.string.smi_form_message_required, input.label.title) else input.label.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(SMIDimens.Padding.dp8),
                    color = MaterialTheme.branding.form.formInputTitleText,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleLarge
                )

                // The hint row is left out entirely when hintText is null.
                input.hintText?.let {
                    Text(
                        text = it,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(SMIDimens.Padding.dp8),
                        color = MaterialTheme.branding.form.formSubTitleText,
                        textAlign = TextAlign.Start,
                        style = MaterialTheme.typography.titleMedium
                    )
                }

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.branding.form.formInputBackground)
                        .verticalScroll(scrollState)
                ) {
                    // Passing scrollToBottom lets the input trigger the same bottom scroll as the
                    // layout listener.
                    FormSingleInput(input, validationError, scrollToBottom)
                }
            }
        }
    }
}

@Composable
private fun FormMessageSectionPreview() {
    val entry = PreviewTestData.formEntry
    // These casts assume the preview entry is an inputs form whose first section is single-input;
    // any other shape throws a ClassCastException.
    val formSection = (entry.messageContent as FormFormat.InputsFormat)
        .sections
        .first() as InputSection.SingleInputSection

    // The value becomes the numbers 0 through 99 joined by newlines, that is 100 lines, enough to
    // overflow the scrolling box. This mutates the shared preview entry's input in place.
    formSection.input.let {
        (it as Input.TextInput).value = (0 until 100).map { it.toString() }.joinToString("\n")
    }

    SMITheme {
        FormMessageSection(section = formSection, validationError = null)
    }
}
