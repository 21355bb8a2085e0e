package com.salesforce.android.smi.ui.internal.theme

import androidx.compose.material3.Typography

/**
 * Text styles of the SMI UI theme: the Material 3 type scale.
 */
internal object SMITypes {
    val typography: Typography = Typography()
}
