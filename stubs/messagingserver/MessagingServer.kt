// Stands in for the messaging server the chat library talks to (its REST calls and its server-sent
// event stream). It keeps conversations and entries in memory, reads the deployment's settings from
// configuration.json beside this file, and answers only from what it was sent: no canned replies.
// The agent's side posts its entries through POST /agent/conversations/{id}/entries.
package messagingserver

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.DayOfWeek
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

typealias Json = Map<String, Any?>

/**
 * HTTP on 127.0.0.1 at a free port. Every call carries the deployment as the X-Org-Id and
 * X-Developer-Name headers; others are refused (403). Errors answer {"message", "code"} (413 adds
 * "fileSizeLimit", in megabytes). An entry is {conversationId, entryId, entryType, sender, senderDisplayName,
 * timestamp, entryPayload, status}. The calls:
 * - GET configuration: the remote configuration; GET business-hours: {isWithinBusinessHours}
 * - PUT devices {deviceToken}: registers a push token
 * - POST conversations {conversationId, preChatFields: {name: value}, termsAndConditionsAccepted}:
 *   creates it (201) or starts a new session (200); 417 when a required field or the terms are missing
 * - GET conversations?limit: {conversations}, newest activity first
 * - GET conversations/{id}/entries?limit&before: {entries}, newest first, older than before
 * - POST conversations/{id}/entries {entryId, entryPayload}: the end user's entry, 412 without the
 *   conversation; a delivery receipt follows
 * - POST conversations/{id}/files (the bytes, Content-Type, X-Entry-Id, X-File-Name): an attachment;
 *   412, 415 unless image/ or application/pdf, 413 over the configuration's fileSizeLimit
 * - POST conversations/{id}/acknowledgements, POST conversations/{id}/typing: 204
 * - GET files/{id}: an uploaded file
 * - POST agent/files (the bytes, Content-Type): a file for the agent's side to attach; answers its fileId
 * - POST agent/conversations/{id}/entries {entryType, entryPayload, sender?, senderDisplayName?}:
 *   the agent's entry of any kind; typing is only pushed, anything else is stored after a read receipt
 * - GET events: text/event-stream of every stored or pushed entry ("event: entryType", "data: entry")
 */
class MessagingServer(private val configuration: Json) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val conversations = LinkedHashMap<String, MutableMap<String, Any?>>()
    private val entries = HashMap<String, MutableList<MutableMap<String, Any?>>>()
    private val files = HashMap<String, Pair<String, ByteArray>>()
    private val devices = LinkedHashSet<String>()
    private val streams = ArrayList<Pair<OutputStream, CountDownLatch>>()
    private var lastTimestamp = 0L

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    /** Device tokens registered so far. */
    val deviceTokens: Set<String>
        @Synchronized get() = devices.toSet()

    fun start(): MessagingServer = apply {
        server.executor = executor
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
    }

    fun stop() {
        synchronized(this) { streams.forEach { it.second.countDown() } }
        server.stop(0)
        executor.shutdownNow()
    }

    /** Posts an entry as the agent's side would; the same as POST /agent/conversations/{id}/entries. */
    @Synchronized
    fun postAgentEntry(conversationId: String, body: Json): Pair<Int, Any?> {
        val conversation = conversations[conversationId] ?: return error(412, "No conversation $conversationId")
        val entryType = (body["entryType"] ?: (body["entryPayload"] as? Json)?.get("entryType")) as String
        val sender = mapOf("isLocal" to false) + (body["sender"] as? Json ?: agent)
        var payload = (body["entryPayload"] as? Json ?: emptyMap()) + mapOf("entryType" to entryType)
        if (payload["id"] == null) payload = payload + ("id" to UUID.randomUUID().toString())
        if (entryType == "ParticipantChanged") payload = payload + ("entries" to participantChanges(conversation, payload["entries"]))
        val typing = entryType.startsWith("Typing")
        if (!typing && !entryType.endsWith("Acknowledgement")) acknowledgeLastUserEntry(conversation, "ReadAcknowledgement")
        val entry = envelope(conversationId, (body["entryId"] ?: UUID.randomUUID().toString()) as String, entryType, sender,
            (body["senderDisplayName"] ?: sender["displayName"] ?: sender["subject"]) as String, payload)
        if (typing) push(entry) else store(entry)
        return (if (typing) 202 else 201) to entry
    }

    /** Keeps a file for the agent's side to attach, under the id it answers. */
    fun storeAgentFile(mimeType: String, data: ByteArray): String = UUID.randomUUID().toString().also { files[it] = mimeType to data }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            synchronized(this) { route(exchange) } ?: return stream(exchange)
        } catch (e: Exception) {
            error(400, e.toString())
        }
        val bytes = when (body) {
            null -> ByteArray(0)
            is ByteArray -> body
            else -> adapter.toJson(body).toByteArray().also { exchange.responseHeaders.add("Content-Type", "application/json") }
        }
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The status and body of a call, or null for the event stream. */
    private fun route(exchange: HttpExchange): Pair<Int, Any?>? {
        val headers = exchange.requestHeaders
        if (headers.getFirst("X-Org-Id") != configuration["organizationId"] || headers.getFirst("X-Developer-Name") != configuration["developerName"]) {
            return error(403, "Unknown deployment")
        }
        val path = exchange.requestURI.path.trim('/').split('/')
        val idIndex = if (path.first() == "agent") 2 else 1
        val id = path.getOrNull(idIndex).orEmpty()
        val query = exchange.requestURI.query.orEmpty().split('&').filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
        val bytes = exchange.requestBody.readBytes()
        val body: Json by lazy { @Suppress("UNCHECKED_CAST") (adapter.fromJson(String(bytes)) as Json) }
        return when (exchange.requestMethod + " " + path.mapIndexed { index, segment -> if (index == idIndex) "{id}" else segment }.joinToString("/")) {
            "GET events" -> null
            "GET configuration" -> 200 to configuration["remoteConfiguration"]
            "GET business-hours" -> 200 to mapOf("isWithinBusinessHours" to isWithinBusinessHours())
            "PUT devices" -> 200 to body.also { devices.add(it["deviceToken"] as String) }
            "GET conversations" -> 200 to mapOf("conversations" to conversations.values.sortedByDescending { it["lastActivityTimestamp"] as Long }
                .take(query["limit"]?.toInt() ?: Int.MAX_VALUE))
            "POST conversations" -> createConversation(body)
            "GET conversations/{id}/entries" -> 200 to mapOf("entries" to entries[id].orEmpty()
                .filter { (it["timestamp"] as Long) < (query["before"]?.toLong() ?: Long.MAX_VALUE) }
                .takeLast(query["limit"]?.toInt() ?: Int.MAX_VALUE).reversed())
            "POST conversations/{id}/entries" -> storeUserEntry(id, body["entryId"] as String, body["entryPayload"] as Json)
            "POST conversations/{id}/files" ->
                storeFile(id, headers.getFirst("X-Entry-Id"), headers.getFirst("X-File-Name"), headers.getFirst("Content-Type").orEmpty(), bytes)
            "POST conversations/{id}/acknowledgements", "POST conversations/{id}/typing" ->
                if (id in conversations) 204 to null else error(412, "No conversation $id")
            "GET files/{id}" -> files[id]?.let { (mimeType, data) -> exchange.responseHeaders.add("Content-Type", mimeType); 200 to data } ?: error(404, "No file $id")
            "POST agent/conversations/{id}/entries" -> postAgentEntry(id, body)
            "POST agent/files" -> 201 to mapOf("fileId" to storeAgentFile(headers.getFirst("Content-Type").orEmpty(), bytes))
            else -> error(404, "Not found")
        }
    }

    /** Creates the conversation, or starts a new session of an existing one, with the pre-chat values sent. */
    private fun createConversation(body: Json): Pair<Int, Any?> {
        val preChatFields = body["preChatFields"] as? Json ?: emptyMap()
        @Suppress("UNCHECKED_CAST")
        val forms = (configuration["remoteConfiguration"] as Json)["forms"] as List<Json>
        val missing = forms.flatMap { it["formFields"] as List<Json> }
            .filter { it["required"] == true && (preChatFields[it["name"]] as? String).isNullOrEmpty() }.map { it["name"] }
        if (missing.isNotEmpty()) return error(417, "Required pre-chat fields missing: $missing")
        val terms = (configuration["remoteConfiguration"] as Json)["termsAndConditions"] as? Json
        if (terms?.get("isTermsAndConditionsRequired") == true && body["termsAndConditionsAccepted"] != true) {
            return error(417, "Terms and conditions not accepted")
        }
        val conversationId = body["conversationId"] as String
        val existing = conversations[conversationId]
        val conversation = existing ?: mutableMapOf<String, Any?>(
            "conversationId" to conversationId,
            "developerName" to configuration["developerName"],
            "participants" to listOf(endUser),
        )
        conversation["preChatFields"] = preChatFields
        conversation["lastActivityTimestamp"] = nextTimestamp()
        conversations[conversationId] = conversation
        return (if (existing == null) 201 else 200) to conversation
    }

    private fun storeUserEntry(conversationId: String, entryId: String, payload: Json): Pair<Int, Any?> {
        if (conversationId !in conversations) return error(412, "No conversation $conversationId")
        val entry = envelope(conversationId, entryId, payload["entryType"] as String, endUser, "You", payload)
        entries[conversationId]?.removeAll { it["entryId"] == entryId }
        store(entry)
        acknowledgeLastUserEntry(conversations.getValue(conversationId), "DeliveryAcknowledgement")
        return 201 to entry
    }

    private fun storeFile(conversationId: String, entryId: String?, name: String?, mimeType: String, data: ByteArray): Pair<Int, Any?> {
        val limit = (configuration["fileSizeLimit"] as Number).toInt()
        return when {
            conversationId !in conversations -> error(412, "No conversation $conversationId")
            !mimeType.startsWith("image/") && mimeType != "application/pdf" -> error(415, "Unsupported file type $mimeType")
            data.size > limit * MEGABYTE -> error(413, "File of ${data.size} bytes is over the limit of $limit MB") + mapOf("fileSizeLimit" to limit)
            else -> {
                val fileId = UUID.randomUUID().toString()
                files[fileId] = mimeType to data
                val asset = mapOf("type" to if (mimeType == "application/pdf") "PdfAsset" else "ImageAsset", "id" to fileId, "name" to name, "mimeType" to mimeType)
                storeUserEntry(conversationId, entryId ?: UUID.randomUUID().toString(), mapOf(
                    "entryType" to "Message",
                    "abstractMessage" to mapOf(
                        "messageType" to "StaticContentMessage",
                        "id" to (entryId ?: fileId),
                        "staticContent" to mapOf("formatType" to "AttachmentsFormat", "attachments" to listOf(asset)),
                    ),
                ))
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun participantChanges(conversation: MutableMap<String, Any?>, changes: Any?): List<Json> = (changes as List<Json>).map { change ->
        var participant = mapOf("isLocal" to false) + change["participant"] as Json
        if (participant["clientMenu"] == null && participant["role"] == "Agent") participant = participant + ("clientMenu" to configuration["clientMenu"])
        val others = (conversation["participants"] as List<Json>).filter { it["subject"] != participant["subject"] }
        conversation["participants"] = if (change["operation"] == "remove") others else others + participant
        change + ("participant" to participant)
    }

    /**
     * Acknowledges the conversation's last message from the end user, once for each kind; a read
     * receipt marks every message before it as read too.
     */
    private fun acknowledgeLastUserEntry(conversation: MutableMap<String, Any?>, kind: String) {
        val conversationId = conversation["conversationId"] as String
        val userMessages = entries[conversationId].orEmpty().filter { it["sender"] == endUser && it["entryType"] == "Message" }
        val last = userMessages.lastOrNull() ?: return
        if (conversation[kind] == last["entryId"]) return
        conversation[kind] = last["entryId"]
        if (kind == "ReadAcknowledgement") userMessages.forEach { it["status"] = "Read" } else last["status"] = "Delivered"
        val id = UUID.randomUUID().toString()
        store(envelope(conversationId, id, kind, agent, "Agent", mapOf(
            "entryType" to kind, "id" to id,
            "acknowledgedConversationEntryIdentifier" to last["entryId"],
            "acknowledgementTimestamp" to lastTimestamp,
        )))
    }

    /** An entry as stored and sent; status tells the end user's messages' receipts. */
    private fun envelope(conversationId: String, entryId: String, entryType: String, sender: Json, senderDisplayName: String, payload: Json) = mutableMapOf<String, Any?>(
        "conversationId" to conversationId,
        "entryId" to entryId,
        "entryType" to entryType,
        "sender" to sender,
        "senderDisplayName" to senderDisplayName,
        "timestamp" to nextTimestamp(),
        "entryPayload" to payload,
        "status" to "Sent",
    )

    private fun store(entry: MutableMap<String, Any?>) {
        val conversationId = entry["conversationId"] as String
        entries.getOrPut(conversationId) { ArrayList() }.add(entry)
        conversations[conversationId]?.set("lastActivityTimestamp", entry["timestamp"])
        push(entry)
    }

    private fun push(entry: Json) {
        val event = "event: ${entry["entryType"]}\ndata: ${adapter.toJson(entry)}\n\n".toByteArray()
        streams.removeAll { (stream, closed) ->
            runCatching { stream.write(event); stream.flush() }.isFailure.also { if (it) closed.countDown() }
        }
    }

    /** Keeps the response open as a text/event-stream until the client leaves or the server stops. */
    private fun stream(exchange: HttpExchange) {
        exchange.responseHeaders.add("Content-Type", "text/event-stream")
        exchange.sendResponseHeaders(200, 0)
        val closed = CountDownLatch(1)
        synchronized(this) {
            exchange.responseBody.write(": connected\n\n".toByteArray())
            exchange.responseBody.flush()
            streams.add(exchange.responseBody to closed)
        }
        closed.await()
        runCatching { exchange.close() }
    }

    private fun isWithinBusinessHours(): Boolean {
        val hours = configuration["businessHours"] as Json
        val now = ZonedDateTime.now(ZoneId.of(hours["timeZone"] as String))
        return now.dayOfWeek in (hours["days"] as List<*>).map { DayOfWeek.valueOf(it as String) } &&
            now.toLocalTime() >= LocalTime.parse(hours["start"] as String) && now.toLocalTime() < LocalTime.parse(hours["end"] as String)
    }

    private fun nextTimestamp(): Long = maxOf(System.currentTimeMillis(), lastTimestamp + 1).also { lastTimestamp = it }

    private fun error(code: Int, message: String): Pair<Int, Json> = code to mapOf("message" to message, "code" to code)

    private operator fun Pair<Int, Json>.plus(more: Json): Pair<Int, Json> = first to second + more

    companion object {
        /** The configuration's fileSizeLimit is in megabytes, as the 413 answer gives it. */
        const val MEGABYTE = 1024 * 1024
        private val adapter = Moshi.Builder().build().adapter(Any::class.java)
        private val endUser: Json = mapOf("subject" to "EndUser", "role" to "EndUser", "isLocal" to true)
        private val agent: Json = mapOf("subject" to "agent", "role" to "Agent", "isLocal" to false)

        /** The deployment's settings from a JSON file such as stubs/messagingserver/configuration.json. */
        @Suppress("UNCHECKED_CAST")
        fun readConfiguration(file: File): Json = adapter.fromJson(file.readText()) as Json
    }
}

/** Starts the server on its own: `main [configuration.json]`; prints its address and runs until stopped. */
fun main(args: Array<String>) {
    val file = File(args.firstOrNull() ?: "stubs/messagingserver/configuration.json")
    val server = MessagingServer(MessagingServer.readConfiguration(file)).start()
    println("Stand-in messaging server at ${server.url}")
    Thread.currentThread().join()
}
