/*
 * Every endpoint method follows one path: request() builds the URL and headers, a body may be
 * added, and call or callForBody runs it on the IO dispatcher, turning a 2xx response into
 * Result.Success with the parsed value. JSON goes through MoshiProvider's shared adapters, plain
 * maps for small bodies and DTOs for conversations and entries. openEventStream reuses the same
 * headers on a client copy without a read timeout, and readEntry parses entries from both REST
 * responses and the stream.
 */
package com.salesforce.android.smi.network.internal.api.rest

import com.salesforce.android.smi.common.api.Result
import com.salesforce.android.smi.core.Configuration
import com.salesforce.android.smi.core.data.domain.remoteConfiguration.RemoteConfiguration
import com.salesforce.android.smi.network.data.domain.conversation.CoreConversation
import com.salesforce.android.smi.network.data.domain.conversationEntry.ConversationEntry
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.EntryPayload
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.NetworkError
import com.salesforce.android.smi.network.internal.api.MoshiProvider
import com.salesforce.android.smi.network.internal.dto.NetworkConversation
import com.salesforce.android.smi.network.internal.dto.NetworkConversationEntry
import com.salesforce.android.smi.network.internal.dto.request.RegisterDeviceRequest
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

/**
 * The messaging server's REST calls and its event stream, addressed by [Configuration.serviceAPI]
 * and sent as the deployment named by the organization id and developer name headers. A failed
 * call is a [Result.Error] holding a [NetworkErrorException].
 */
internal class RestClient(
    private val configuration: Configuration,
    private val httpClient: OkHttpClient = OkHttpClient(),
) : RestService {
    private val moshi = MoshiProvider.moshi
    /**
     * Parsed once; toHttpUrl throws IllegalArgumentException at construction if serviceAPI is not
     * an http or https URL.
     */
    private val baseUrl: HttpUrl = configuration.serviceAPI.toString().toHttpUrl()
    private val jsonType = "application/json".toMediaType()

    suspend fun retrieveRemoteConfiguration(): Result<RemoteConfiguration> =
        call(request("configuration")) { moshi.adapter(RemoteConfiguration::class.java).fromJson(it)!! }

    /**
     * The result is true only when the field is exactly the boolean true; a missing key, null or
     * the string "true" all give false.
     */
    suspend fun isWithinBusinessHours(): Result<Boolean> =
        call(request("business-hours")) { readMap(it)["isWithinBusinessHours"] == true }

    suspend fun registerDevice(registerDeviceRequest: RegisterDeviceRequest): Result<String> {
        // The cast throws ClassCastException for any other RegisterDeviceRequest subtype, outside
        // the Result wrapper.
        val token = (registerDeviceRequest as RegisterDeviceRequest.RegisterPushNotificationsRequest).deviceToken
        val body = mapOf("deviceId" to registerDeviceRequest.deviceId, "deviceToken" to token, "capabilitiesVersion" to registerDeviceRequest.capabilitiesVersion)
        // Success yields the token that was sent; the response body is ignored.
        return call(request("devices").put(json(body))) { token }
    }

    suspend fun createConversation(conversationId: UUID, preChatValues: Map<String, String>, termsAccepted: Boolean): Result<CoreConversation> {
        val body = mapOf("conversationId" to conversationId.toString(), "preChatFields" to preChatValues, "termsAndConditionsAccepted" to termsAccepted)
        return call(request("conversations").post(json(body))) { moshi.adapter(NetworkConversation::class.java).fromJson(it)!!.toConversation() }
    }

    suspend fun conversations(limit: Int): Result<List<CoreConversation>> =
        call(request("conversations", "limit" to "$limit")) {
            moshi.adapter(NetworkConversation.Page::class.java).fromJson(it)!!.conversations.map { conversation -> conversation.toConversation() }
        }

    override suspend fun retrieveConversationEntries(conversationId: UUID, limit: Int, olderThanTimestamp: Long?): Result<List<ConversationEntry>> {
        // before is added only when olderThanTimestamp is set: limit 50 with 1000 gives
        // ?limit=50&before=1000, and with null gives ?limit=50.
        val query = listOfNotNull("limit" to "$limit", olderThanTimestamp?.let { "before" to "$it" }).toTypedArray()
        return call(request("conversations/$conversationId/entries", *query)) {
            moshi.adapter(NetworkConversationEntry.Page::class.java).fromJson(it)!!.entries.map { entry -> entry.toConversationEntry() }
        }
    }

    suspend fun sendEntry(conversationId: UUID, entryId: String, payload: EntryPayload): Result<ConversationEntry> {
        // Built by hand so the payload goes through the EntryPayload adapter, which delegates to
        // the subclass's own adapter; the String adapter quotes and escapes the id, so id e1 gives
        // {"entryId":"e1","entryPayload":{...}}.
        val body = "{\"entryId\":${moshi.adapter(String::class.java).toJson(entryId)},\"entryPayload\":${moshi.adapter(EntryPayload::class.java).toJson(payload)}}"
        return call(request("conversations/$conversationId/entries").post(body.toRequestBody(jsonType)), ::readEntry)
    }

    /**
     * The file streams as the raw request body with the given MIME type; the entry id and file
     * name travel in headers.
     */
    suspend fun sendFile(conversationId: UUID, entryId: String, file: File, mimeType: String): Result<ConversationEntry> =
        call(
            request("conversations/$conversationId/files").header("X-Entry-Id", entryId).header("X-File-Name", file.name)
                .post(file.asRequestBody(mimeType.toMediaType())),
            ::readEntry,
        )

    /**
     * The response body is streamed into target, overwriting it; a write failure is an IOException
     * and so becomes Result.Error, which can leave target partly written.
     */
    override suspend fun downloadFile(fileId: String, target: File): Result<File> =
        callForBody(request("files/$fileId")) { body -> target.apply { outputStream().use { body.byteStream().copyTo(it) } } }

    /**
     * The read function ignores the body, so any 2xx status is Result.Success(Unit).
     */
    suspend fun acknowledgeRead(conversationId: UUID, entryId: String): Result<Unit> =
        call(request("conversations/$conversationId/acknowledgements").post(json(mapOf("entryId" to entryId)))) { }

    suspend fun sendTyping(conversationId: UUID): Result<Unit> =
        call(request("conversations/$conversationId/typing").post(json(mapOf("started" to true)))) { }

    /** Opens the event stream; each event's data is an entry, read with [readEntry]. */
    fun openEventStream(listener: EventSourceListener): EventSource =
        EventSources.createFactory(httpClient.newBuilder().readTimeout(0, TimeUnit.MILLISECONDS).build())
            .newEventSource(request("events").header("Accept", "text/event-stream").build(), listener)

    fun readEntry(json: String): ConversationEntry = moshi.adapter(NetworkConversationEntry::class.java).fromJson(json)!!.toConversationEntry()

    private fun request(path: String, vararg query: Pair<String, String>): Request.Builder {
        // addPathSegments splits on slashes and encodes each segment, so
        // conversations/<id>/entries becomes three segments; addQueryParameter encodes names and
        // values.
        val url = baseUrl.newBuilder().addPathSegments(path).apply { query.forEach { (name, value) -> addQueryParameter(name, value) } }.build()
        return Request.Builder().url(url)
            .header("X-Org-Id", configuration.organizationId)
            .header("X-Developer-Name", configuration.developerName)
    }

    private fun json(body: Map<String, Any?>): RequestBody = moshi.adapter(Any::class.java).toJson(body).toRequestBody(jsonType)

    /**
     * Throws ClassCastException when the JSON top level is not an object, such as an array; the
     * error path guards this with runCatching.
     */
    @Suppress("UNCHECKED_CAST")
    private fun readMap(json: String): Map<String, Any?> = moshi.adapter(Any::class.java).fromJson(json) as Map<String, Any?>

    private suspend fun <T> call(request: Request.Builder, read: (String) -> T): Result<T> =
        callForBody(request) { read(it.string()) }

    /**
     * Only IOException becomes Result.Error here; exceptions thrown by a read function, such as a
     * parse failure, reach the caller.
     */
    private suspend fun <T> callForBody(request: Request.Builder, read: (ResponseBody) -> T): Result<T> = withContext(Dispatchers.IO) {
        try {
            // use closes the response and its body after read returns, so read must consume the
            // body before then.
            httpClient.newCall(request.build()).execute().use { response ->
                if (response.isSuccessful) {
                    Result.Success(read(response.body))
                } else {
                    val body = response.body.string()
                    // A body that is not a JSON object yields an empty map, so the message falls
                    // back to the HTTP reason phrase.
                    val error = runCatching { readMap(body) }.getOrDefault(emptyMap())
                    // fileSizeLimit is read as any JSON number and truncated to Int: a 413 body
                    // {"message":"too big","fileSizeLimit":5.0} gives FileSizeLimitError("too
                    // big", 413, 5).
                    Result.Error(NetworkErrorException(networkError(response.code, error["message"] as? String ?: response.message, (error["fileSizeLimit"] as? Number)?.toInt())))
                }
            }
        } catch (e: IOException) {
            Result.Error(NetworkErrorException(NetworkError.GeneralError(e.message, null)))
        }
    }
}

/** A failed call to the messaging server, as the [NetworkError] the entries store. */
internal class NetworkErrorException(val networkError: NetworkError) : Exception(networkError.message)

/** The [NetworkError] kind of an HTTP failure [code]. */
internal fun networkError(code: Int?, message: String?, fileSizeLimit: Int? = null): NetworkError = when (code) {
    /**
     * Only these four statuses get their own kinds; every other code, including null, is
     * GeneralError.
     */
    417 -> NetworkError.ExpectationFailedError(message, code)
    412 -> NetworkError.PreconditionFailedError(message, code)
    415 -> NetworkError.UnsupportedFileTypeError(message, code)
    413 -> NetworkError.FileSizeLimitError(message, code, fileSizeLimit)
    else -> NetworkError.GeneralError(message, code)
}
