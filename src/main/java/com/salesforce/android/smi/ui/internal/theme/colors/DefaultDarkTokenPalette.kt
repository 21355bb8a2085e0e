package com.salesforce.android.smi.ui.internal.theme.colors

import androidx.compose.ui.graphics.Color

internal object DefaultDarkTokenPalette {
    val White0 = Color(0xFFFFFFFF) // W0
    val White10 = Color(0xFFECEBEA)   // W10

    val Grey10 = Color(0xFFC9C7C5)   // G10
    val Grey20 = Color(0xFFB0ADAB)   // G20
    /**
     * Grey30 to Grey50 carry alpha below FF, so they blend with the surface beneath: 0x99 is
     * 153/255, about 60% opacity, and 0x80 is 128/255, about 50%.
     */
    val Grey30 = Color(0x99FFFFFF)   // G30
    val Grey40 = Color(0x80FFFFFF)   // G40
    val Grey50 = Color(0x80B0ADAB)   // G50
    val Grey55 = Color(0xFF66676B)   // G55
    val Grey70 = Color(0xFF30373D)   // G70
    val Grey80 = Color(0xFF2B2826)   // G80

    val Black85 = Color(0xFF1A1B1E)  // B85
    val Black95 = Color(0xFF080707)  // B95
    val Black100 = Color(0xFF000000) // B100

    val Blue10 = Color(0xFF6EC4FA)   // BL10
    val Blue30 = Color(0xFF007ADD)   // BL30
    val Blue80 = Color(0xFF16325C)

    val Red50 = Color(0xFFD4504C)    // R50

    val Yellow50 = Color(0xFFFFB75D) // Y50

    val Green50 = Color(0xFF4BCA81) // GR50

    val Yellow30 = Color(0xFFFCC003) // Y30
}
