/*
 * Holds the fixed light-mode colors as 32-bit ARGB constants, with alpha in the top byte.
 */
package com.salesforce.android.smi.ui.internal.theme.colors

import androidx.compose.ui.graphics.Color

internal object DefaultLightTokenPalette {
    val White0 = Color(0xFFFFFFFF)   // W0
    val White10 = Color(0xFFFAFAF9)  // W10
    val White20 = Color(0xFFF3F2F2)  // W20
    val White30 = Color(0xFFDDDBDA)  // W30
    val White40 = Color(0xFFCED0D2)

    val Grey20 = Color(0xFFB3B3B3)   // G20
    val Grey30 = Color(0xFF706E6B)   // G30
    /**
     * Grey50 has the same RGB as Grey30 (706E6B) but alpha 0x80 instead of 0xFF, so it is about
     * half-transparent.
     */
    val Grey50 = Color(0x80706E6B)   // G50
    val Grey80 = Color(0xFF2B2826)   // G80


    val Black100 = Color(0xFF000000) // B100


    val Blue20 = Color(0xFF0070D2)   // BL20
    val Blue50 = Color(0xFF014485)   // BL50
    val Blue80 = Color(0xFF062680)   // BL80
    val Red50 = Color(0xFFA61A14)    // R50
    val Green50 = Color(0xFF04844B)  // GR50
    val Yellow50 = Color(0xFFFFB75D) // Y50
    val Yellow30 = Color(0xFFFCC003) // Y30

}
