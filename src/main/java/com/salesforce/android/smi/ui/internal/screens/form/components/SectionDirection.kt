package com.salesforce.android.smi.ui.internal.screens.form.components

/**
 * What the user asked the form to do: move between sections, submit it, or leave it and confirm
 * or cancel leaving.
 */
internal enum class SectionDirection {
    Back,
    Next,
    Submit,
    Leave,
    CancelLeave,
}
