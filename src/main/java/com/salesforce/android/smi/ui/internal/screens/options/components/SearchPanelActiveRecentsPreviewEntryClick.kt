/*
 * Click handler that does nothing with the ChatFeedEntry.RealEntry it is given.
 */
package com.salesforce.android.smi.ui.internal.screens.options.components

import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry

internal val SearchPanelActiveRecentsPreviewEntryClick: (ChatFeedEntry.RealEntry) -> Unit = {}
