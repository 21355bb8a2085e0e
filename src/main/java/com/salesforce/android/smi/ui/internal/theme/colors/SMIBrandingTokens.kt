/*
 * Groups the branding for the common, loading, pre-chat, chat feed, options, form and carousel
 * areas into one value. There are two ways to build it. The secondary constructor derives every
 * group from one SMIColorTokens, while the composable companion factory takes each group's own
 * default.
 */
package com.salesforce.android.smi.ui.internal.theme.colors

import androidx.compose.runtime.Composable
import com.salesforce.android.smi.ui.internal.theme.colors.branding.CarouselBranding
import com.salesforce.android.smi.ui.internal.theme.colors.branding.ChatFeedBranding
import com.salesforce.android.smi.ui.internal.theme.colors.branding.CommonBranding
import com.salesforce.android.smi.ui.internal.theme.colors.branding.FormBranding
import com.salesforce.android.smi.ui.internal.theme.colors.branding.LoadingBranding
import com.salesforce.android.smi.ui.internal.theme.colors.branding.OptionsBranding
import com.salesforce.android.smi.ui.internal.theme.colors.branding.PreChatBranding

/**
 * As a data class it compares by all seven groups, and copy can replace a single group, such as
 * form, while keeping the others.
 */
data class SMIBrandingTokens(
    val common: CommonBranding,
    val loading: LoadingBranding,
    val preChat: PreChatBranding,
    val chatFeed: ChatFeedBranding,
    val options: OptionsBranding,
    val form: FormBranding,
    val carousel: CarouselBranding,
) {
    /**
     * The same colorTokens instance goes to every group, so all seven read from one token set.
     * With no argument, the constructor builds a fresh SMIColorTokens().
     */
    constructor(colorTokens: SMIColorTokens = SMIColorTokens()) : this(
        common = CommonBranding(colorTokens),
        loading = LoadingBranding(colorTokens),
        preChat = PreChatBranding(colorTokens),
        chatFeed = ChatFeedBranding(colorTokens),
        options = OptionsBranding(colorTokens),
        form = FormBranding(colorTokens),
        carousel = CarouselBranding(colorTokens),
    )

    companion object {
        // This can only be called during composition. Unlike the constructor, it shares no
        // SMIColorTokens between groups, because each group comes from its own default factory.
        @Composable
        fun defaultBrandingTokens() = SMIBrandingTokens(
            common = CommonBranding.defaultCommonBranding(),
            loading = LoadingBranding.defaultLoadingBranding(),
            preChat = PreChatBranding.defaultPreChatBranding(),
            chatFeed = ChatFeedBranding.defaultChatFeedBranding(),
            options = OptionsBranding.defaultOptionsBranding(),
            form = FormBranding.defaultFormBranding(),
            carousel = CarouselBranding.defaultCarouselBranding(),
        )
    }
}
