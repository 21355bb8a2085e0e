package com.salesforce.android.smi.common.internal.util

import android.content.Context
import java.io.File

object FileUtil {
    private const val ATTACHMENTS_DIRECTORY = "attachments"

    /**
     * Makes sure the app's attachments folder exists and returns it.
     */
    fun createDirectory(context: Context): File =
        File(context.filesDir, ATTACHMENTS_DIRECTORY).apply { mkdirs() }
}
