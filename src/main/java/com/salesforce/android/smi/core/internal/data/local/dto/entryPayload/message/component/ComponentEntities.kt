/*
 * Room entities for message components: carousels and their cards, attachments, option items, rich
 * links and web views, each tied to its entry by entryId.
 */
package com.salesforce.android.smi.core.internal.data.local.dto.entryPayload.message.component

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.ChoicesFormat

/**
 * Holds only the entry id; the cards are DatabaseItemWithInteractions rows with the same entryId.
 */
@Entity
internal data class DatabaseCarousel(@PrimaryKey val entryId: String)

/** One carousel card. */
@Entity
internal data class DatabaseItemWithInteractions(
    val entryId: String,
    val title: String,
    val subTitle: String?,
    val imageId: String?,
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
)

/**
 * The key pairs the entry with the attachment id, so one attachment id can be stored once per
 * entry.
 */
@Entity(primaryKeys = ["entryId", "id"])
internal data class DatabaseAttachment(val entryId: String, val id: String, val name: String?, val mimeType: String)

/** parentId is an entry id, or the row id of a carousel card or form section. */
@Entity(primaryKeys = ["parentId", "optionId"])
internal data class DatabaseOptionItem(
    val parentId: String,
    val optionId: String,
    val title: String,
    val formatType: ChoicesFormat.ChoicesFormatType?,
)

/**
 * imageId is the id of the link's image asset, not the image itself.
 */
@Entity
internal data class DatabaseRichLink(@PrimaryKey val entryId: String, val url: String, val title: String, val imageId: String)

@Entity
internal data class DatabaseWebView(
    @PrimaryKey val entryId: String,
    val url: String,
    val title: String,
    val parameters: Map<String, String>,
)
