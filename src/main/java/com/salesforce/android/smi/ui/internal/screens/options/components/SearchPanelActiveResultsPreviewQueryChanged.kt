/*
 * String callback with an empty body; calling it changes no state.
 */
package com.salesforce.android.smi.ui.internal.screens.options.components

internal val SearchPanelActiveResultsPreviewQueryChanged: (String) -> Unit = { }
