package com.salesforce.android.smi.ui.internal.theme

import androidx.compose.material3.RippleConfiguration

/**
 * Ripple of the SMI UI theme, provided through LocalRippleConfiguration by [SMITheme]. Its color and
 * alpha are left unset, so ripples take the content color and the Material default alpha.
 */
internal val SMIRippleTheme: RippleConfiguration = RippleConfiguration()
