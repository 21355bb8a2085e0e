/*
 * Query handler whose empty body drops every string it is called with.
 */
package com.salesforce.android.smi.ui.internal.screens.options.components

internal val SearchPanelQueryNoOp: (String) -> Unit = {}
