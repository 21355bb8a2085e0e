package com.salesforce.android.smi.ui.internal.common.preview

import android.os.Parcel
import androidx.paging.PagingData
import androidx.paging.insertSeparators
import com.salesforce.android.smi.network.data.domain.conversation.CoreConversation
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntryStatus
import com.salesforce.android.smi.network.data.domain.conversationEntry.CoreConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.ConversationEntryType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.Message
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.RoutingType
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.InputSection
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.optionItem.titleItem.TitleItem
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.FormFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.format.StaticContentFormat
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.EstimatedWaitTime
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.routing.RoutingFailureType
import com.salesforce.android.smi.network.data.domain.participant.CoreParticipant
import com.salesforce.android.smi.network.data.domain.prechat.PreChatErrorType
import com.salesforce.android.smi.network.data.domain.prechat.PreChatField
import com.salesforce.android.smi.network.data.domain.prechat.PreChatFieldType
import com.salesforce.android.smi.network.data.domain.prechat.PreChatLabels
import com.salesforce.android.smi.network.data.domain.prechat.choicelist.ChoiceList
import com.salesforce.android.smi.network.data.domain.prechat.choicelist.ChoiceListField
import com.salesforce.android.smi.network.data.domain.prechat.choicelist.ChoiceListValue
import com.salesforce.android.smi.network.data.domain.prechat.termsAndConditions.TermsAndConditions
import com.salesforce.android.smi.ui.internal.common.domain.ChatFeedEntry
import com.salesforce.android.smi.ui.internal.screens.prechat.util.createSpannableString
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import java.util.Date
import java.util.UUID
import kotlin.random.Random

/**
 * Fixture values for UI previews. Properties in an object initialize top to bottom, so any
 * property that reads another (conversation reads participants, entriesPagingDataFlow reads
 * entryList) must stay declared after the one it reads.
 */
object PreviewTestData {
  /**
   * All six share the subject "sub1". The second argument is the slot entry() fills from isLocal,
   * and only the last participant, the end user, has it set to true.
   */
  val participants = listOf(
      CoreParticipant("sub1", false, role = "Agent", displayName = "Bob One"),
      CoreParticipant("sub1", false, role = "Chatbot", displayName = "Chatbot Two"),
      CoreParticipant("sub1", false, role = "Agent", displayName = "Alice Three"),
      CoreParticipant("sub1", false, role = "Agent", displayName = "Jane Four"),
      CoreParticipant("sub1", false, role = "Agent", displayName = "Joe Five"),
      CoreParticipant("sub1", true, role = "EndUser", displayName = "John Doe")
  )
  /**
   * The random conversationId is drawn once, when the object first initializes, and then stays the
   * same for the rest of the process.
   */
  val conversation: CoreConversation = CoreConversation(
    conversationId = UUID.randomUUID(),
    developerName = "devName",
    participants = participants,
  )
  /**
   * Twenty entries. Date().time is read again for each element and the index is added to it, so
   * timestamps never go down: index 0 gets now and index 3 gets at least now + 3 ms. isLocal is
   * random, so the local and remote mix changes from run to run.
   */
  val entryList = List(20) {
    entry(
      timestamp = Date().time + it,
      isLocal = Random.nextBoolean()
    )
  }
  /**
   * A single PagingData is emitted, and map runs insertSeparators over each adjacent pair. Each
   * before/after pair updates the after item's isLastInGroup flag from its contentType. The item
   * is flagged when its type differs from the item before it. For the first item, before is null,
   * so the flag is true unless that item's own contentType is null. For the trailing call, after
   * is null and the safe calls skip the assignment.
   */
  val entriesPagingDataFlow: Flow<PagingData<ChatFeedEntry>> = flowOf(
    PagingData.from((entryList.map { ChatFeedEntry.RealEntry.ComposedEntry(it) }))
  ).map { pagingData ->
    pagingData.insertSeparators<ChatFeedEntry.RealEntry.ComposedEntry, ChatFeedEntry> { before: ChatFeedEntry.RealEntry.ComposedEntry?, after: ChatFeedEntry.RealEntry.ComposedEntry? ->
      after?.isLastInGroup = after?.contentType != before?.contentType
      // Returning null means no separator item is ever added, so the list keeps exactly the twenty
      // composed entries.
      null
    }
  }
  /**
   * Built once with every default, so its UUIDs stay fixed for the life of the object.
   */
  val entry: ConversationEntry = entry()
  /**
   * The form has three single-input sections whose input ids are "0", "1" and "2". Each is a
   * multiline text input labelled "title".
   */
  val formEntry: ConversationEntry = entry(
    abstractMessage = Message.FormMessage(
      id =  UUID.randomUUID().toString(),
      content = FormFormat.InputsFormat(
        formTitle = TitleItem.DefaultTitleItem(
          title = "Test Title"
        ),
        message = TitleItem.DefaultTitleItem(
          title = "Test Message"
        ),
        sections = List(3) { i ->
          InputSection.SingleInputSection(
            input = Input.TextInput(
              id = i.toString(),
              label = TitleItem.DefaultTitleItem(
                title = "title"
              ),
              textInputType = Input.TextInput.TextInputType.Multiline
            )
          )
        }
      )
    )
  )

  /**
   * Initial routing with no failure and an empty failure reason. The 999-second estimated wait is
   * shared with the transfer payload below.
   */
  val routingResultPayload = EntryPayload.RoutingResultPayload(
    id = "id",
    recordId = "recordId",
    failureType = RoutingFailureType.None,
    routingType = RoutingType.Initial,
    failureReason = "",
    estimatedWaitTime = EstimatedWaitTime(
      estimatedWaitTimeInSeconds = 999
    )
  )

  /**
   * Matches routingResultPayload field for field except that routingType is Transfer, so the two
   * render only the routing-type difference.
   */
  val routingResultTransferPayload = EntryPayload.RoutingResultPayload(
    id = "id",
    recordId = "recordId",
    failureType = RoutingFailureType.None,
    routingType = RoutingType.Transfer,
    failureReason = "",
    estimatedWaitTime = EstimatedWaitTime(
      estimatedWaitTimeInSeconds = 999
    )
  )

  /**
   * Defaults are evaluated on every call, so each entry gets fresh UUIDs for conversation, entry,
   * and message. The default message reads the text parameter, which must stay declared
   * before abstractMessage. The sender is always an "Agent" named "John Doe"; only isLocal changes
   * it.
   */
  fun entry(
    text: String = "Hello world! Hello New Line!",
    timestamp: Long = Date().time,
    isLocal: Boolean = false,
    status: ConversationEntryStatus = ConversationEntryStatus.Sent,
    abstractMessage: Message = Message.StaticContentMessage(
      id = UUID.randomUUID().toString(),
      content = StaticContentFormat.TextFormat(
        text = text
      )
    )
  ) = CoreConversationEntry(
    senderDisplayName = "John Doe",
    conversationId = UUID.randomUUID(),
    sender = CoreParticipant("sub", isLocal, role = "Agent", displayName = "John Doe"),
    entryType = ConversationEntryType.Message,
    entryId = UUID.randomUUID().toString(),
    timestamp = timestamp,
    status = status,
    payload = EntryPayload.MessagePayload(
      abstractMessage = abstractMessage
    )
  )

  /**
   * Contains three hard "\n" breaks in the middle, so the text wraps both at those breaks and by
   * width.
   */
  val longText = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim \nad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in \nreprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, \nsunt in culpa qui officia deserunt mollit anim id est laborum."

  /**
   * An optional email-address text field with a placeholder and a prefix, capped at a maximum
   * character count of 10.
   */
  val input = Input.TextInput(
    id = "id1",
    label = TitleItem.DefaultTitleItem(
      title = "fake title"
    ),
    required = false,
    textContentType = Input.TextInput.TextContentType.EmailAddress,
    placeholder = "fake placeholder",
    prefixText = "fake prefix",
    maximumCharacterCount = 10,
  ).also {
    // value is set after construction, so the input starts empty whatever prefixText holds.
    it.value = ""
  }

  /**
   * The choiceList initializer reads choiceListId, so choiceListId must stay declared above it. Of
   * the three values, only the first has its boolean argument set to true.
   */
  val choiceListField: ChoiceListField = object : ChoiceListField {
    override val choiceListId: String = "Example Choice"
    override var choiceList: ChoiceList = ChoiceList(choiceListId, listOf(
        ChoiceListValue(0, "value1","value1", true, "Choice 1"),
        ChoiceListValue(1, "value2","value2",false,"Choice 2"),
        ChoiceListValue(2, "value3","value3",false,"Choice 3")
    ))
    override var isHidden: Boolean = false
    override val name: String = "Example Choice"
    override val order: Int = 1
    override val labels: PreChatLabels = PreChatLabels("Example Choice")
    override val type: PreChatFieldType = PreChatFieldType.ChoiceList
    override val required: Boolean = true
    override val maxLength: Int = 25
    // userInput starts as the non-empty text "None", so validate() returns PreChatErrorType.None
    // even though the field is required.
    override var userInput: String = "None"
    override var errorType: PreChatErrorType = PreChatErrorType.None
    override var isEditable = true
    // isValid() calls validate() and only compares the result. It leaves errorType unchanged, so
    // callers have to store the result themselves if they need it.
    override fun isValid(): Boolean = validate() == PreChatErrorType.None
    // Only emptiness is checked. maxLength plays no part here, so a 30-character userInput still
    // returns None.
    override fun validate(): PreChatErrorType {
      return when {
        required && userInput.isEmpty() -> PreChatErrorType.RequiredField
        else -> PreChatErrorType.None
      }
    }

    override fun describeContents(): Int {
      TODO("Not yet implemented")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
      TODO("Not yet implemented")
    }
  }

  /**
   * Has the same shape as choiceListField, but it is a text field whose userInput starts empty.
   * Because it is required, validate() returns RequiredField for "" and returns None as soon as
   * any text, such as "a", is entered.
   */
  val preChatField: PreChatField = object : PreChatField {
    override var isHidden: Boolean = false
    override val name: String = "Name"
    override val order: Int = 1
    override val labels: PreChatLabels = PreChatLabels("Display")
    override val type: PreChatFieldType = PreChatFieldType.Text
    override val required: Boolean = true
    override val maxLength: Int = 25
    override var userInput: String = ""
    override var errorType: PreChatErrorType = PreChatErrorType.None
    override var isEditable = true
    override fun isValid(): Boolean = validate() == PreChatErrorType.None
    // The rule is the same as in choiceListField: only required together with an empty userInput
    // gives RequiredField.
    override fun validate(): PreChatErrorType {
      return when {
        required && userInput.isEmpty() -> PreChatErrorType.RequiredField
        else -> PreChatErrorType.None
      }
    }

    override fun describeContents(): Int {
      TODO("Not yet implemented")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
      TODO("Not yet implemented")
    }
  }

  /**
   * Both boolean flags are true. The label holds two markdown-style links in
   * bracket-and-parenthesis form.
   */
  val termsAndConditionsField = TermsAndConditions(true, true, "You agree to the [Privacy Policy](https://www.salesforce.com) and [Terms of Use](https://www.google.com)").apply {
    // apply runs right after construction and stores the converted label in spannableString, so
    // the preview gets the styled text without converting the label itself.
    spannableString = label.createSpannableString()
  }
}
