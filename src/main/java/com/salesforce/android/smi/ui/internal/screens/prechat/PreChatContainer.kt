/*
 * Lays out the pre-chat form either as a single terms-and-conditions block or as a scrolling list
 * of input fields, choosing the branch from isTermsOnly. Each entry in visibleFields is handed to
 * a field composable picked by its runtime type and, for plain pre-chat fields, by its type value.
 * The view mode goes to the title and decides read-only state, while displayValidationErrors is
 * passed unchanged to every field. Text fields share one focus manager, so the keyboard's Next key
 * walks down the list and Done on the last field clears focus.
 */
package com.salesforce.android.smi.ui.internal.screens.prechat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.ImeOptions

import com.salesforce.android.smi.network.data.domain.prechat.FormField
import com.salesforce.android.smi.network.data.domain.prechat.PreChatField
import com.salesforce.android.smi.network.data.domain.prechat.PreChatFieldType
import com.salesforce.android.smi.network.data.domain.prechat.choicelist.ChoiceListField
import com.salesforce.android.smi.network.data.domain.prechat.termsAndConditions.TermsAndConditions
import com.salesforce.android.smi.ui.internal.screens.prechat.components.PreChatTitle
import com.salesforce.android.smi.ui.internal.screens.prechat.fields.PreChatCheckboxField
import com.salesforce.android.smi.ui.internal.screens.prechat.fields.PreChatSelectionField
import com.salesforce.android.smi.ui.internal.screens.prechat.fields.PreChatTextField
import com.salesforce.android.smi.ui.internal.screens.prechat.fields.TermsAndConditionsField
import com.salesforce.android.smi.ui.internal.screens.prechat.util.mapToKeyboardType
import com.salesforce.android.smi.ui.internal.theme.SMIDimens

/**
 * Implementation of the UI for PreChat form. Leverages field composables to accept input.
 */
@Composable
internal fun PreChatFormContainer(
    visibleFields: List<FormField>,
    displayValidationErrors: Boolean,
    viewMode: PreChatViewMode,
    isTermsOnly: Boolean,
    modifier: Modifier = Modifier,
    localFocusManager: FocusManager = LocalFocusManager.current,
) {
    // The outer column fills the space it is given and applies the caller's modifier; the same
    // modifier is applied again to the LazyColumn and to each list field below.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(SMIDimens.Padding.dp16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The terms-only branch builds no list, so it does not scroll and sets up no keyboard
        // actions.
        if (isTermsOnly) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                PreChatTitle(viewMode = viewMode)
                // The weighted spacer sits between the title and the terms block and takes
                // whatever height the inner column has left over.
                Spacer(Modifier.weight(1f))
                // first() throws on an empty list, so this branch needs at least one visible
                // field; if that field is not TermsAndConditions, the as? cast gives null and only
                // the title is shown.
                val field = visibleFields.first() as? TermsAndConditions

                // Fields are read-only only in the SubmissionReceipt view mode, here and for every
                // field below.
                field?.let {
                    TermsAndConditionsField(
                        modifier = Modifier,
                        termsAndConditions = it,
                        readOnly = viewMode == PreChatViewMode.SubmissionReceipt,
                        displayValidationErrors = displayValidationErrors,
                    )
                }
            }
        } else {
            // A lazy list lets long forms scroll and composes only the rows on screen; the title
            // is its first item, ahead of the fields.
            LazyColumn(
                modifier = modifier
                    .padding(SMIDimens.Padding.dp4),
            ) {
                item {
                    PreChatTitle(viewMode = viewMode)
                }


                // index counts only visibleFields, not the title item, so it lines up with
                // visibleFields.lastIndex below.
                itemsIndexed(
                    items = visibleFields,
                ) { index, field ->
                    // Set up appropriate keyboard actions based on current position.
                    // If last field, place Done as IME action.
                    // If we are not on last item, set the IME action to Next and move focus.
                    val imeAction = if (index == visibleFields.lastIndex) {
                        // Example: with three fields, indices 0 and 1 get Next and index 2 gets
                        // Done; a form with a single field gets Done straight away.
                        ImeAction.Done
                    } else {
                        ImeAction.Next
                    }

                    // Both handlers are built for every field, but the keyboard fires only the one
                    // that matches the field's IME action. Only text fields receive these actions;
                    // selection, checkbox and terms fields take none.
                    val keyboardActions = KeyboardActions(
                        onDone = {
                            localFocusManager.clearFocus()
                        },
                        onNext = {
                            localFocusManager.moveFocus(FocusDirection.Down)
                        },
                    )

                    // The runtime type checks run in this order, so a field that matches an
                    // earlier check never reaches a later branch, and a field that matches none of
                    // them is skipped.
                    if (field is ChoiceListField) {
                        PreChatSelectionField(
                            modifier = modifier,
                            preChatField = field,
                            displayValidationErrors = displayValidationErrors,
                            readOnly = viewMode == PreChatViewMode.SubmissionReceipt,
                        )
                    } else if (field is TermsAndConditions) {
                        TermsAndConditionsField(
                            modifier = modifier,
                            termsAndConditions = field,
                            readOnly = viewMode == PreChatViewMode.SubmissionReceipt,
                            displayValidationErrors = displayValidationErrors,
                        )
                    } else if (field is PreChatField) {
                        // Only values that are PreChatField but neither ChoiceListField nor
                        // TermsAndConditions reach this switch on their type value.
                        when (field.type) {
                            // A PreChatField whose type is ChoiceList but which is not a
                            // ChoiceListField lands in this group and is shown as a single-line
                            // text field.
                            PreChatFieldType.Email,
                            PreChatFieldType.Text,
                            PreChatFieldType.ChoiceList,
                            PreChatFieldType.Number,
                            PreChatFieldType.Phone,
                            -> {
                                // Single-line input, with the keyboard picked by mapToKeyboardType
                                // from the field and the Next or Done action chosen above for this
                                // field's position.
                                val imeOptions = ImeOptions.Default.copy(
                                    singleLine = true,
                                    keyboardType = field.mapToKeyboardType(),
                                    imeAction = imeAction,
                                )

                                PreChatTextField(
                                    modifier = modifier,
                                    preChatField = field,
                                    readOnly = viewMode == PreChatViewMode.SubmissionReceipt,
                                    displayValidationErrors = displayValidationErrors,
                                    keyboardActions = keyboardActions,
                                    imeOptions = imeOptions,
                                )
                            }

                            // Checkbox fields get neither IME options nor keyboard actions, only
                            // the shared read-only and validation flags.
                            PreChatFieldType.Checkbox -> {
                                PreChatCheckboxField(
                                    modifier = modifier,
                                    preChatField = field,
                                    readOnly = viewMode == PreChatViewMode.SubmissionReceipt,
                                    displayValidationErrors = displayValidationErrors,
                                )
                            }

                            else -> {
                                // Other field types are not rendered.
                            }
                        }
                    }
                }
            }
        }
    }
}
