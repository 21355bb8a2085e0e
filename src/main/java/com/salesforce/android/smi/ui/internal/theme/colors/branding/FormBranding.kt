/*
 * Holds one color for each painted part of a form: the submit, next and back buttons, option
 * buttons, input fields, the leave/cancel confirmation buttons, the progress bar and a few icons.
 * It can be built in two independent ways. The secondary constructor derives every slot from a
 * small set of role colors in SMIColorTokens. The composable factory in the companion reads every
 * slot from its own color resource instead. Because this is a data class, callers can take either
 * result and override single slots with copy.
 */
package com.salesforce.android.smi.ui.internal.theme.colors.branding

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.theme.colors.SMIColorTokens

/**
 * Branding for Form.
 */
data class FormBranding(
    val formSubmitButton: Color,
    val formSubmitButtonText: Color,
    val formNextButton: Color,
    val formNextButtonText: Color,
    val formBackButton: Color,
    val formBackButtonText: Color,
    val formBackground: Color,
    val formTitleText: Color,
    val formSubTitleText: Color,
    val formOptionTitle: Color,
    val formOptionButtonBackground: Color,
    val formOptionButtonText: Color,
    val formOptionButtonBorder: Color,
    val formOptionButtonBorderSelected: Color,
    val formOptionButtonBorderRequired: Color,
    val formOptionTextError: Color,
    val formInputFooterLabel: Color,
    val formInputBorder: Color,
    val formInputBorderActive: Color,
    val formInputBorderError: Color,
    val formInputTitleText: Color,
    val formInputText: Color,
    val formInputBackground: Color,
    val formConfirmationButtonLeave: Color,
    val formConfirmationButtonLeaveText: Color,
    val formConfirmationButtonCancel: Color,
    val formConfirmationButtonCancelText: Color,
    val formConfirmationButtonCancelBorder: Color,
    val formProgressBarForeground: Color,
    val formCellIconBackgroundDisabled: Color,
    val formCellIconDisabled: Color,
    val formOptionButtonIcon: Color,
    val formDatePickerIcon: Color,
) {
    /**
     * Maps each slot onto a token role, so one token drives many slots. For example, secondary
     * fills nine slots: the submit and next buttons, the back button text, the selected option
     * border, the active input border, the leave button, the progress bar, the option icon and the
     * date picker icon. Changing that one token recolors all nine. Most text and borders use
     * onPrimary, and every error or required state uses error. The back button inverts the submit
     * pair, with an onSecondary fill and secondary text. The cancel button uses surface and
     * onSurface, and the disabled cell icon draws primary over surfaceHighlight. Calling
     * FormBranding() with no arguments resolves to this constructor, because the primary
     * constructor has no defaults.
     */
    constructor(
        colorTokens: SMIColorTokens = SMIColorTokens(),
    ) : this(
        formSubmitButton = colorTokens.secondary,
        formSubmitButtonText = colorTokens.onSecondary,
        formNextButton = colorTokens.secondary,
        formNextButtonText = colorTokens.onSecondary,
        formBackButton = colorTokens.onSecondary,
        formBackButtonText = colorTokens.secondary,
        formBackground = colorTokens.background,
        formTitleText = colorTokens.onPrimary,
        formSubTitleText = colorTokens.onPrimary,
        formOptionTitle = colorTokens.onPrimary,
        formOptionButtonBackground = colorTokens.primary,
        formOptionButtonText = colorTokens.onPrimary,
        formOptionButtonBorder = colorTokens.onPrimary,
        formOptionButtonBorderSelected = colorTokens.secondary,
        formOptionButtonBorderRequired = colorTokens.error,
        formOptionTextError = colorTokens.error,
        formInputFooterLabel = colorTokens.onPrimary,
        formInputBorder = colorTokens.onPrimary,
        formInputBorderActive = colorTokens.secondary,
        formInputBorderError = colorTokens.error,
        formInputTitleText = colorTokens.onPrimary,
        formInputText = colorTokens.onPrimary,
        formInputBackground = colorTokens.background,
        formConfirmationButtonLeave = colorTokens.secondary,
        formConfirmationButtonLeaveText = colorTokens.onSecondary,
        formConfirmationButtonCancel = colorTokens.surface,
        formConfirmationButtonCancelText = colorTokens.onSurface,
        formConfirmationButtonCancelBorder = colorTokens.onSurface,
        formProgressBarForeground = colorTokens.secondary,
        formCellIconBackgroundDisabled = colorTokens.surfaceHighlight,
        formCellIconDisabled = colorTokens.primary,
        formOptionButtonIcon = colorTokens.secondary,
        formDatePickerIcon = colorTokens.secondary,
    )

    /**
     * Kept in the companion so a default can be built without a token set. The result does not
     * depend on SMIColorTokens at all, so edits to the token mapping above never reach it.
     */
    companion object {
        // colorResource can only be called during composition, so this factory must be called from
        // a composable. It resolves each id through the composition's current context, so resource
        // qualifiers of the active configuration decide which value each slot gets.
        @Composable
        fun defaultFormBranding(): FormBranding {
            // Each slot reads exactly one resource whose name follows the slot name, and no two
            // slots share an id. A new slot therefore needs both a new constructor argument here
            // and a matching color resource. It also needs a token mapping in the secondary
            // constructor, or the class will not compile.
            return FormBranding(
                formSubmitButton = colorResource(id = R.color.smi_form_submit_button),
                formSubmitButtonText = colorResource(id = R.color.smi_form_submit_button_text),
                formNextButton = colorResource(id = R.color.smi_form_next_button),
                formNextButtonText = colorResource(id = R.color.smi_form_next_button_text),
                formBackButton = colorResource(id = R.color.smi_form_back_button),
                formBackButtonText = colorResource(id = R.color.smi_form_back_button_text),
                formBackground = colorResource(id = R.color.smi_form_background),
                formTitleText = colorResource(id = R.color.smi_form_title_text),
                formSubTitleText = colorResource(id = R.color.smi_form_sub_title_text),
                formOptionTitle = colorResource(id = R.color.smi_form_option_title),
                formOptionButtonBackground = colorResource(id = R.color.smi_form_option_button_background),
                formOptionButtonText = colorResource(id = R.color.smi_form_option_button_text),
                formOptionButtonBorder = colorResource(id = R.color.smi_form_option_button_border),
                formOptionButtonBorderSelected = colorResource(id = R.color.smi_form_option_button_border_selected),
                formOptionButtonBorderRequired = colorResource(id = R.color.smi_form_option_button_border_required),
                formOptionTextError = colorResource(id = R.color.smi_form_option_text_error),
                formInputFooterLabel = colorResource(id = R.color.smi_form_input_footer_label),
                formInputBorder = colorResource(id = R.color.smi_form_input_border),
                formInputBorderActive = colorResource(id = R.color.smi_form_input_border_active),
                formInputBorderError = colorResource(id = R.color.smi_form_input_border_error),
                formInputTitleText = colorResource(id = R.color.smi_form_input_title_text),
                formInputText = colorResource(id = R.color.smi_form_input_text),
                formInputBackground = colorResource(id = R.color.smi_form_input_background),
                formConfirmationButtonLeave = colorResource(id = R.color.smi_form_confirmation_button_leave),
                formConfirmationButtonLeaveText = colorResource(id = R.color.smi_form_confirmation_button_leave_text),
                formConfirmationButtonCancel = colorResource(id = R.color.smi_form_confirmation_button_cancel),
                formConfirmationButtonCancelText = colorResource(id = R.color.smi_form_confirmation_button_cancel_text),
                formConfirmationButtonCancelBorder = colorResource(id = R.color.smi_form_confirmation_button_cancel_border),
                formProgressBarForeground = colorResource(id = R.color.smi_form_proress_bar_foreground),
                formCellIconBackgroundDisabled = colorResource(id = R.color.smi_form_cell_icon_background_disabled),
                formCellIconDisabled = colorResource(id = R.color.smi_form_cell_icon_disabled),
                formOptionButtonIcon = colorResource(id = R.color.smi_form_option_button_icon),
                formDatePickerIcon = colorResource(id = R.color.smi_form_date_picker_icon),
            )
        }
    }
}
