/*
 * Maps any entry to null, since a Nothing? result can only ever be null.
 */
package com.salesforce.android.smi.ui.internal.screens.options.components

internal val SearchResultsDefaultContentType: (entry: Any) -> Nothing? = { null }
