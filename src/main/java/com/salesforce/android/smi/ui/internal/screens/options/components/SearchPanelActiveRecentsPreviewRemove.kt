/*
 * Index callback whose empty body does nothing with the Int it receives.
 */
package com.salesforce.android.smi.ui.internal.screens.options.components

internal val SearchPanelActiveRecentsPreviewRemove: (Int) -> Unit = {}
