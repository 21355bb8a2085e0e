package com.salesforce.android.smi.ui.internal.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Single source of truth for margins, padding and sizes
 */
internal object SMIDimens {

    /**
     * Use it for transparency level for surfaces, last but not least constraints background for values between 0(invisible) and 1(fully visible)
     */
    object Alpha {

        const val default = 1.0f

        /**
         * Alpha values run from 0 (invisible) to 1 (opaque); 0.2f leaves a surface 20 percent
         * visible.
         */
        const val twentyPercent = 0.2f
    }

    /**
     * Use it for elevating views above other views
     */
    object Elevation {
        val default = 4.dp
    }

    /**
     * Use it for setting the margin and padding
     */
    object Padding {

        val dp2 = 2.dp

        val dp4 = 4.dp

        val dp8 = 8.dp

        val dp12 = 12.dp

        val dp16 = 16.dp

        val dp64 = 64.dp
    }

    /**
     * Use it for setting the radius
     */
    object Radius {

        val dp4 = 4.dp

        val dp16 = 16.dp

        val dp24 = 24.dp
    }

    /**
     * Use it for setting the stroke
     */
    object Stroke {

        val dp1 = 1.dp

        val dp3 = 3.dp
    }

    /**
     * Use it for setting the width/height/dimensions of views
     */
    object Size {

        val dp12 = 12.dp

        val dp48 = 48.dp

        val dp64 = 64.dp

        val dp128 = 128.dp

        val dp256 = 256.dp

        val dp336 = 336.dp

        /**
         * A fraction of the available space, not a Dp: 0.55f takes 55 percent.
         */
        const val fiftyFivePercent = 0.55f
    }

    /**
     * Use it for setting the size of the icons
     */
    object Icon {

        val dp20 = 20.dp

        val dp24 = 24.dp

        val dp32 = 32.dp

        val dp72 = 72.dp
    }

    /**
     * Shared zero size, so callers get a Dp rather than a bare 0.
     */
    val zero: Dp = 0.dp
}
