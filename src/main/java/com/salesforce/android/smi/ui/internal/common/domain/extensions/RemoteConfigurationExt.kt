/*
 * Derives pre-chat flags from a remote configuration; visible and hidden field checks look only at
 * the first form, and the combined checks below reuse the simpler ones.
 */
package com.salesforce.android.smi.ui.internal.common.domain.extensions

import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration

internal fun RemoteConfiguration.isPreChatEnabled() = forms.isNotEmpty()

internal fun RemoteConfiguration.isVisiblePreChatEnabled(): Boolean {
    return isPreChatEnabled() && !forms.firstOrNull()?.formFields.isNullOrEmpty()
}

internal fun RemoteConfiguration.isHiddenPreChatEnabled(): Boolean {
    return isPreChatEnabled() && !forms.firstOrNull()?.hiddenFormFields.isNullOrEmpty()
}

internal fun RemoteConfiguration.isTermsAndConditionsEnabled(): Boolean {
    return termsAndConditions?.isTermsAndConditionsEnabled ?: false
}

internal fun RemoteConfiguration.isPreChatFormEnabled(): Boolean {
    // Because && binds tighter than ||, enabled terms and conditions alone are enough to show the
    // form, even when there are no forms.
    return isTermsAndConditionsEnabled() || isPreChatEnabled() && isVisiblePreChatEnabled()
}

internal fun RemoteConfiguration.isOnlyHiddenPreChatEnabled(): Boolean {
    return !isPreChatFormEnabled() && isHiddenPreChatEnabled()
}
