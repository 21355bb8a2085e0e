/*
 * Renders a chat carousel: a horizontal pager of option cards, each with an image area, a title,
 * an optional subtitle and one action button, with a row of page dots beneath. CarouselEntry reads
 * the selected option id from the message content, picks the starting page from it, and shares one
 * PagerState between the pager and IndicatorDots. Swiping therefore moves the active dot, and
 * tapping a dot animates the pager. Each page is drawn by CarouselCardItem, which reads the
 * selection again to set its border and passes it to CarouselImage for the check overlay.
 * CarouselTextColumn sends the card's first interaction item to onSelection, and its button is
 * enabled only while message is null.
 */
package com.salesforce.android.smi.ui.internal.screens.chatfeed.component.entry

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.attachment.FileAsset
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.OptionItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesResponseFormat
import com.salesforce.android.smi.ui.R
import com.salesforce.android.smi.ui.internal.theme.SMIDimens
import com.salesforce.android.smi.ui.internal.theme.SMIIcons
import com.salesforce.android.smi.ui.internal.theme.SMITheme
import com.salesforce.android.smi.ui.internal.theme.branding
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lays out the carousel at a fixed width, with one pager page and one dot per entry in
 * optionItems. Images are not positional: each card looks up its image in images by id. Dot colors
 * default to the theme's carousel branding.
 */
@Composable
internal fun CarouselEntry(
    modifier: Modifier = Modifier,
    images: List<FileAsset.ImageAsset>,
    optionItems: List<TitleItem.TitleItemWithInteractions>,
    message: Message?,
    onSelection: (item: OptionItem) -> Unit,
    dotsActiveColor: Color = MaterialTheme.branding.carousel.carouselProgressIndicatorActive,
    dotsInActiveColor: Color = MaterialTheme.branding.carousel.carouselProgressIndicatorInActive,
    dotsSize: Dp = 11.dp,
) {
    // Yields an id only when the message content is a ChoicesResponseSelectionsFormat with at
    // least one selected option, and then only the first one. It is null when there is no message,
    // when the content is another type, or when the selection list is empty.
    val selectedOptionId =
        (message?.content as? ChoicesResponseFormat.ChoicesResponseSelectionsFormat)
            ?.selectedOptions
            ?.firstOrNull()
            ?.optionId

    // Remembered so the same scope survives recomposition. It is handed to the dots, whose click
    // handlers must launch the suspending scroll animation.
    val scope = rememberCoroutineScope()
    // With no selection the pager opens on the first card. Otherwise it opens on the card whose
    // interaction items contain the selected option id, so the chosen card is the one shown, or on
    // the first card when no card holds it.
    val optionIndex = if (selectedOptionId == null) {
        0
    } else {
        // For example, if the selected id sits only in the third card's interaction items, this
        // yields 2. If no card holds it, indexOfFirst gives -1, which is raised to 0 so the pager
        // never gets a negative initial page.
        optionItems.indexOfFirst { item ->
            item.interactionItems.any { it.optionId == selectedOptionId }
        }.coerceAtLeast(0)
    }

    // initialPage is applied only when the state is first created, so a later change to the
    // selection does not jump the pager. The page count is read from optionItems.size through the
    // lambda, and an empty list gives a pager with no pages.
    val pagerState = rememberPagerState(initialPage = optionIndex) { optionItems.size }

    Column(
        modifier = Modifier.width(SMIDimens.Size.dp256),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The caller's modifier is applied here and again on the pager, each page box, the card
        // contents and the dots. Any size or padding it carries is therefore repeated at each of
        // those levels.
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the pager all of the row's remaining width.
            HorizontalPager(
                state = pagerState,
                modifier = modifier.weight(1f)
            ) { page ->
                // Pages shrink and fade as they move away from the current page
                val pageOffset =
                    (pagerState.currentPage - page + pagerState.currentPageOffsetFraction)
                // Worked values: the centred page (offset 0) gets 1.0, a neighbour one page away
                // gets 0.75, and a page halfway through a swipe (offset 0.5) gets 0.875. The same
                // value drives alpha below.
                val scale = 0.75f + (1f - abs(pageOffset)) * 0.25f
                Box(
                    modifier = modifier
                        .fillMaxHeight()
                        .graphicsLayer {
                            scaleX = scale
                            scaleY = scale
                        }
                        .alpha(scale.coerceIn(0f, 1f))
                        .clip(RoundedCornerShape(SMIDimens.Radius.dp16)),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Every card gets the same corner radius as its clip box, so the clipped shape
                    // and the card outline match.
                    CarouselCardItem(
                        imageCornerRadius = SMIDimens.Radius.dp16,
                        modifier = modifier,
                        image = images.firstOrNull { asset ->
                            val imageId = (optionItems[page].titleItem as? TitleItem.TitleImageItem)?.imageId
                            // The image is found only when the card's title item is a
                            // TitleImageItem whose imageId equals an asset id. When no asset
                            // matches, null is passed and the card shows the placeholder icon.
                            imageId == asset.id
                        },
                        interactions = optionItems[page],
                        onSelection = onSelection,
                        message = message,
                    )
                }
            }
        }

        // Receives the same pagerState as the pager, which keeps the dots and the visible page in
        // step in both directions.
        IndicatorDots(
            modifier = modifier,
            optionItems = optionItems,
            pagerState = pagerState,
            dotsActiveColor = dotsActiveColor,
            dotsInActiveColor = dotsInActiveColor,
            dotsSize = dotsSize,
            scope = scope
        )
    }
}

/**
 * Draws one dot per option item, centred in a full-width row. A dot is active when its index
 * equals pagerState.currentPage.
 */
@Composable
private fun IndicatorDots(
    modifier: Modifier,
    optionItems: List<TitleItem.TitleItemWithInteractions>,
    pagerState: PagerState,
    dotsActiveColor: Color,
    dotsInActiveColor: Color,
    dotsSize: Dp,
    scope: CoroutineScope
) {
    Row(
        modifier
            .wrapContentHeight()
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        repeat(optionItems.size) { iteration ->
            val color =
                if (pagerState.currentPage == iteration) dotsActiveColor else dotsInActiveColor
            // Padding comes before clip and size, so the gap lies outside the circle. Clickable
            // comes after clip, so the touch ripple stays inside the dotsSize circle.
            Box(
                modifier = modifier
                    .padding(SMIDimens.Padding.dp2)
                    .clip(CircleShape)
                    .size(dotsSize)
                    .background(color)
                    .clickable {
                        // animateScrollToPage is a suspending function, so it runs in the
                        // remembered composition scope rather than in the click callback itself.
                        scope.launch {
                            pagerState.animateScrollToPage(iteration)
                        }
                    }
            )
        }
    }
}

/**
 * Draws one fixed-size elevated card: the image area on top and the text column below. The card
 * counts as selected when any of its interaction items carries the selected option id, which is
 * read from the message in the same way as in CarouselEntry.
 */
@Composable
private fun CarouselCardItem(
    imageCornerRadius: Dp,
    modifier: Modifier,
    image: FileAsset.ImageAsset?,
    interactions: TitleItem.TitleItemWithInteractions,
    onSelection: (OptionItem) -> Unit,
    message: Message?
) {
    val selectedOptionId =
        (message?.content as? ChoicesResponseFormat.ChoicesResponseSelectionsFormat)
            ?.selectedOptions?.firstOrNull()?.optionId

    val isSelected = interactions.interactionItems.any { it.optionId == selectedOptionId }
    // An unselected card gets a zero-width, transparent border, so only the selected card shows
    // the highlight outline.
    val borderWidth = if (isSelected) SMIDimens.Stroke.dp3 else SMIDimens.zero
    val borderColor = if (isSelected) MaterialTheme.branding.carousel.carouselSelectedHighlight else Color.Transparent

    // Padding is applied before the border, so the outline is drawn inside the padded area and
    // follows the card's rounded shape.
    ElevatedCard(
        modifier = Modifier
            .width(SMIDimens.Size.dp256)
            .height(SMIDimens.Size.dp336)
            .padding(SMIDimens.Padding.dp8)
            .border(
                width = borderWidth,
                color = borderColor,
                shape = RoundedCornerShape(imageCornerRadius)
            ),
        shape = RoundedCornerShape(imageCornerRadius),
        colors = CardDefaults.cardColors(MaterialTheme.branding.carousel.carouselBackground),
        elevation = CardDefaults.cardElevation(SMIDimens.Elevation.default),
    ) {
        // Passes isSelected so the image can be dimmed and overlaid with a check mark on the
        // chosen card.
        CarouselImage(modifier = modifier, asset = image, isSelected = isSelected)
        CarouselTextColumn(
            modifier = modifier,
            interactions = interactions,
            onSelection = onSelection,
            message = message
        )
    }
}

/**
 * Splits the space below the image among the title (weight 0.5, not filling), the subtitle (weight
 * 1, filling) and the button (weight 0.9, filling). The subtitle is skipped when it is null. Only
 * the first interaction item becomes a button, and a card with no interaction items shows no
 * button.
 */
@Composable
private fun CarouselTextColumn(
    modifier: Modifier,
    interactions: TitleItem.TitleItemWithInteractions,
    onSelection: (OptionItem) -> Unit,
    message: Message?,
) {
    Column(
        modifier = modifier
            .padding(SMIDimens.Padding.dp8)
            .fillMaxSize(),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title text
        Text(
            text = interactions.titleItem.title,
            modifier = modifier.weight(0.5f, false),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium
        )
        // Subtitle text
        interactions.titleItem.subTitle?.let { subTitle ->
            Text(
                text = subTitle,
                modifier = modifier.weight(1f, true),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Interaction item
        interactions.interactionItems.firstOrNull()?.let { interactionItem ->
            TextButton(
                onClick = { onSelection(interactionItem) },
                modifier = modifier.weight(0.9f, true),
                enabled = message == null
            ) {
                // Any non-null message switches the button text to the disabled color. This
                // mirrors enabled = message == null, so a card that already has a response looks
                // inactive.
                Text(
                    text = interactionItem.titleItem.title,
                    color = message?.let { MaterialTheme.branding.carousel.carouselButtonTextDisabled }
                        ?: MaterialTheme.branding.carousel.carouselButtonText,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Fills the upper part of the card, by the fiftyFivePercent fraction, on the carousel image
 * background. It shows the loaded image when the asset has a file, and a placeholder icon
 * otherwise.
 */
@Composable
private fun CarouselImage(
    modifier: Modifier,
    asset: FileAsset.ImageAsset?,
    isSelected: Boolean,
) {
    Box(
        modifier = modifier
            .background(MaterialTheme.branding.carousel.carouselImageBackground)
            .fillMaxHeight(SMIDimens.Size.fiftyFivePercent)
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        if (asset?.file != null) {
            // The image is cropped to fill the width. On the selected card it drops to the
            // twentyPercent alpha, so the check icon stands out over it.
            AsyncImage(
                model = asset.file,
                contentDescription = stringResource(id = R.string.smi_carousel_image_accessibility),
                modifier = modifier.fillMaxWidth(),
                contentScale = ContentScale.Crop,
                alpha = if (isSelected) SMIDimens.Alpha.twentyPercent else SMIDimens.Alpha.default
            )
        } else {
            Icon(
                painter = SMIIcons.PlaceholderImage,
                contentDescription = stringResource(id = R.string.smi_carousel_image_placeholder_accessibility),
                modifier = Modifier.size(SMIDimens.Icon.dp72),
                tint = MaterialTheme.branding.carousel.carouselButtonTextDisabled
            )
        }
        // Drawn after the image inside the Box, so the check icon stacks on top of it and is
        // centred by the Box's content alignment.
        if (isSelected) {
            Icon(
                painter = SMIIcons.Check,
                contentDescription = stringResource(id = R.string.smi_carousel_selected_icon_accessibility),
                modifier = Modifier
                    .size(SMIDimens.Icon.dp32)
                    .background(MaterialTheme.branding.carousel.carouselSelectedIconBackground, CircleShape)
                    .padding(SMIDimens.Padding.dp4),
                tint = MaterialTheme.branding.carousel.carouselSelectedIconForeground
            )
        }
    }
}

/**
 * Previews three cards that all share the same three title options and have no images, so every
 * card shows the placeholder. With message null, the pager opens on the first card and every
 * button is enabled.
 */
@Preview
@Composable
private fun CarouselEntryPreview() {
    val images = listOf<FileAsset.ImageAsset>()
    val options = List<OptionItem.TypedOptionItem.TitleOptionItem>(3) {
        OptionItem.TypedOptionItem.TitleOptionItem(
            optionId = "optionId$it",
            titleItem = TitleItem.DefaultTitleItem(
                title = "Test this long selection option to test how it fits"
            ),
            selected = null,
        )
    }
    val optionItems = List<TitleItem.TitleItemWithInteractions>(3) {
        TitleItem.TitleItemWithInteractions(
            titleItem = TitleItem.TitleImageItem(
                title = "test this long title to see how it fits",
                subTitle = "Test this long line to see if the layout wraps correctly or is out of bounds",
                imageId = "Test this long line to see if the layout wraps correctly or is out of bounds"
            ),
            interactionItems = options
        )
    }
    SMITheme {
        CarouselEntry(images = images, optionItems = optionItems, message = null, onSelection = {})
    }
}
