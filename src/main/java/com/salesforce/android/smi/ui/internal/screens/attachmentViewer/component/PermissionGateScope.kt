package com.salesforce.android.smi.ui.internal.screens.attachmentViewer.component

/**
 * Receiver of a PermissionGate's content: onClick asks for the permission and then runs the gated
 * action.
 */
internal class PermissionGateScope(val onClick: () -> Unit)
