// Stands in for Google Drive's server (the Drive v3 REST API behind https://www.googleapis.com/),
// which runs and tests here cannot reach: a small local HTTP server that does the work of the
// Drive calls the app makes.
package drive

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.util.UUID
import java.util.zip.GZIPInputStream

/**
 * A local Drive v3 server bound to 127.0.0.1 ([port] 0 takes a free one); it starts when made.
 *
 * It answers the calls of the real Drive client as the app makes them: `files.create` of a folder,
 * `files.create` with content by resumable upload, `files.list` with a `q` query, `files.delete`
 * and `about.get` of the storage quota. File contents are kept under a temporary folder, metadata
 * in memory, and answers are Drive's JSON cut down to the requested `fields`. Requests without a
 * bearer token are refused, as Drive refuses them.
 */
class LocalDriveServer(port: Int = 0, private val quotaLimit: Long = 15L * 1024 * 1024 * 1024) : Closeable {

    /** One file or folder on the local Drive, with Drive's names for its fields. */
    data class StoredFile(
        val id: String,
        val name: String,
        val mimeType: String,
        val parents: List<String>,
        val size: Long?
    )

    /** An answer other than success, shaped as Drive's error body. */
    private class DriveError(val code: Int, val reason: String, message: String) : Exception(message)

    /** A resumable upload between its start and its last byte. */
    private class PendingUpload(val metadata: JsonObject, val fields: String?, val content: File)

    /** Where the uploaded contents are kept, one file per Drive file id. */
    val directory: File = Files.createTempDirectory("local-drive").toFile()

    private val files = LinkedHashMap<String, StoredFile>()
    private val uploads = HashMap<String, PendingUpload>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The root URL to give the Drive client (Drive.Builder.setRootUrl) instead of Drive's own. */
    val rootUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    /** The files and folders stored so far, in the order they were made. */
    @Synchronized
    fun files(): List<StoredFile> = files.values.toList()

    /** Stops the server and removes its folder. */
    override fun close() {
        server.stop(0)
        directory.deleteRecursively()
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        try {
            // Any value that starts with "Bearer " passes and the token itself is never checked,
            // whereas Drive answers an invalid or expired token with 401.
            if (exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) {
                throw DriveError(401, "required", "Request is missing required authentication credential.")
            }
            val path = exchange.requestURI.path
            val query = parseQuery(exchange.requestURI.rawQuery)
            val fields = query["fields"]
            when {
                path == "/drive/v3/about" && exchange.requestMethod == "GET" ->
                    respond(exchange, 200, select(about(), fields ?: throw DriveError(
                        400, "required", "The 'fields' parameter is required for this operation.")))
                path == "/drive/v3/files" && exchange.requestMethod == "GET" ->
                    respond(exchange, 200, select(list(query["q"]), fields ?: "kind,incompleteSearch,files($DEFAULT_FILE_FIELDS)"))
                path == "/drive/v3/files" && exchange.requestMethod == "POST" ->
                    respond(exchange, 200, select(toJson(create(readJson(exchange), null)), fields ?: DEFAULT_FILE_FIELDS))
                path.startsWith("/drive/v3/files/") && exchange.requestMethod == "DELETE" -> {
                    delete(path.removePrefix("/drive/v3/files/"))
                    respond(exchange, 204, null)
                }
                path == "/upload/drive/v3/files" && query["uploadType"] == "resumable" ->
                    upload(exchange, query)
                else -> throw DriveError(404, "notFound", "Not Found")
            }
        } catch (error: DriveError) {
            respond(exchange, error.code, errorBody(error))
        }
    }

    /** Starts a resumable upload (POST) or takes its bytes (PUT), making the file at the last byte. */
    private fun upload(exchange: HttpExchange, query: Map<String, String>) {
        // The HTTP method is not checked here: a request without upload_id starts a session and
        // one with it adds bytes, whatever its verb. Drive starts sessions with POST and takes the
        // bytes with PUT.
        val uploadId = query["upload_id"]
        if (uploadId == null) {
            val metadata = readJson(exchange)
            exchange.requestHeaders.getFirst("X-Upload-Content-Type")?.let {
                if (!metadata.has("mimeType")) metadata.addProperty("mimeType", it)
            }
            val id = newId()
            uploads[id] = PendingUpload(metadata, query["fields"], File(directory, "$id.part"))
            exchange.responseHeaders.set("Location", "${rootUrl}upload/drive/v3/files?uploadType=resumable&upload_id=$id")
            respond(exchange, 200, null)
            return
        }
        val pending = uploads[uploadId] ?: throw DriveError(404, "notFound", "Upload not found: $uploadId.")
        // Bytes are appended in the order they arrive and the first offset in Content-Range is not
        // read, whereas Drive writes each chunk at the offset it states.
        readBody(exchange).use { input -> pending.content.appendBytes(input.readBytes()) }
        // Content-Range is "bytes first-last/total", "bytes */total" or, while the length is not
        // known yet, "bytes first-last/*"; the file is complete once total bytes have come.
        val total = exchange.requestHeaders.getFirst("Content-Range")?.substringAfter('/')?.toLongOrNull()
        val received = pending.content.length()
        if (total == null || received < total) {
            if (received > 0) exchange.responseHeaders.set("Range", "bytes=0-${received - 1}")
            respond(exchange, 308, null)
            return
        }
        uploads.remove(uploadId)
        // Uploads are never checked against quotaLimit, whereas Drive refuses them with 403
        // storageQuotaExceeded once the quota is used up.
        val file = create(pending.metadata, received)
        pending.content.renameTo(File(directory, file.id))
        respond(exchange, 200, select(toJson(file), pending.fields ?: DEFAULT_FILE_FIELDS))
    }

    private fun create(metadata: JsonObject, size: Long?): StoredFile {
        val parents = metadata.getAsJsonArray("parents")?.map { it.asString } ?: listOf(ROOT_ID)
        parents.forEach { if (it != ROOT_ID && it !in files) throw DriveError(404, "notFound", "File not found: $it.") }
        // When neither the metadata nor X-Upload-Content-Type gives a mimeType, it falls back to
        // application/octet-stream, whereas Drive tries to detect the type from the uploaded
        // content.
        val file = StoredFile(
            id = newId(),
            name = metadata.get("name")?.asString ?: "Untitled",
            mimeType = metadata.get("mimeType")?.asString ?: "application/octet-stream",
            parents = parents,
            size = size
        )
        files[file.id] = file
        return file
    }

    /** Deletes a file, or a folder with everything in it, as Drive does. */
    private fun delete(id: String) {
        if (files.remove(id) == null) throw DriveError(404, "notFound", "File not found: $id.")
        File(directory, id).delete()
        files.values.filter { id in it.parents }.forEach { delete(it.id) }
    }

    /**
     * All matches come back in one answer, in the order the files were made, and there is no
     * nextPageToken. pageSize, pageToken, orderBy and spaces are not read, whereas Drive pages its
     * results.
     */
    private fun list(q: String?): JsonObject {
        val terms = q?.let { splitAnd(it).map(::parseTerm) } ?: emptyList()
        val found = JsonArray()
        files.values.filter { file -> terms.all { it(file) } }.forEach { found.add(toJson(it)) }
        return JsonObject().apply {
            addProperty("kind", "drive#fileList")
            addProperty("incompleteSearch", false)
            add("files", found)
        }
    }

    private fun about(): JsonObject {
        val usage = files.values.sumOf { it.size ?: 0L }.toString()
        return JsonObject().apply {
            addProperty("kind", "drive#about")
            add("storageQuota", JsonObject().apply {
                // Drive writes 64-bit numbers as JSON strings.
                addProperty("limit", quotaLimit.toString())
                addProperty("usage", usage)
                addProperty("usageInDrive", usage)
                addProperty("usageInDriveTrash", "0")
            })
        }
    }

    private fun toJson(file: StoredFile) = JsonObject().apply {
        addProperty("kind", "drive#file")
        addProperty("id", file.id)
        addProperty("name", file.name)
        addProperty("mimeType", file.mimeType)
        add("parents", JsonArray().apply { file.parents.forEach { add(it) } })
        // Nothing is ever trashed here because there is no files.update call. So trashed is always
        // false, a query with trashed = false matches every file, and one with trashed = true
        // matches none.
        addProperty("trashed", false)
        file.size?.let { addProperty("size", it.toString()) }
    }

    /**
     * One term of a Drive query, as a test on a file: `'id' in parents`, `trashed = true|false`,
     * or `name`/`mimeType` compared with `=` or `!=` to a quoted value. Other terms are refused.
     */
    private fun parseTerm(term: String): (StoredFile) -> Boolean {
        IN_PARENTS.matchEntire(term)?.let { match ->
            val parent = unquote(match.groupValues[1])
            return { parent in it.parents }
        }
        val match = COMPARISON.matchEntire(term) ?: throw invalidQuery()
        val (field, operator, raw) = match.destructured
        val equal = operator == "="
        return when (field) {
            "trashed" -> raw.toBooleanStrictOrNull()?.let { value -> { _: StoredFile -> !value == equal } }
            "name" -> unquote(raw).let { value -> { file: StoredFile -> (file.name == value) == equal } }
            "mimeType" -> unquote(raw).let { value -> { file: StoredFile -> (file.mimeType == value) == equal } }
            else -> null
        } ?: throw invalidQuery()
    }

    /** Splits a query at its `and`s that stand outside quoted values. */
    private fun splitAnd(q: String): List<String> {
        val terms = mutableListOf<String>()
        var start = 0
        var quoted = false
        var index = 0
        while (index < q.length) {
            when {
                q[index] == '\\' -> index++
                q[index] == '\'' -> quoted = !quoted
                !quoted && q.regionMatches(index, " and ", 0, 5, ignoreCase = true) -> {
                    terms += q.substring(start, index).trim()
                    start = index + 5
                    index += 4
                }
            }
            index++
        }
        terms += q.substring(start).trim()
        return terms
    }

    private fun unquote(value: String): String {
        if (value.length < 2 || !value.startsWith("'") || !value.endsWith("'")) throw invalidQuery()
        return value.substring(1, value.length - 1).replace("\\'", "'").replace("\\\\", "\\")
    }

    private fun invalidQuery() = DriveError(400, "invalid", "Invalid Value")

    /** Keeps only the requested [fields] of [json]: names separated by commas, `name(sub,fields)` or `*`. */
    private fun select(json: JsonObject, fields: String): JsonObject {
        val result = JsonObject()
        for (field in splitFields(fields)) {
            if (field == "*") return json
            val open = field.indexOf('(')
            val name = if (open < 0) field else field.substring(0, open).trim()
            // A name the object lacks is left out without error, typos included. Drive refuses a
            // field name it does not know with 400 and leaves out only known fields that have no
            // value.
            val value: JsonElement = json.get(name) ?: continue
            if (open < 0) {
                result.add(name, value)
                continue
            }
            val inner = field.substring(open + 1, field.lastIndexOf(')'))
            result.add(name, if (value.isJsonArray) {
                JsonArray().apply { value.asJsonArray.forEach { add(select(it.asJsonObject, inner)) } }
            } else {
                select(value.asJsonObject, inner)
            })
        }
        return result
    }

    /** Splits a fields selector at the commas outside parentheses. */
    private fun splitFields(fields: String): List<String> {
        val parts = mutableListOf<String>()
        var depth = 0
        var start = 0
        fields.forEachIndexed { index, char ->
            when (char) {
                '(' -> depth++
                ')' -> depth--
                ',' -> if (depth == 0) {
                    parts += fields.substring(start, index).trim()
                    start = index + 1
                }
            }
        }
        parts += fields.substring(start).trim()
        return parts.filter { it.isNotEmpty() }
    }

    private fun parseQuery(rawQuery: String?): Map<String, String> =
        rawQuery?.split('&')?.filter { it.isNotEmpty() }?.associate { pair ->
            URLDecoder.decode(pair.substringBefore('='), "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        } ?: emptyMap()

    /** The request body; the Drive client gzips the bodies it sends unless told not to. */
    private fun readBody(exchange: HttpExchange): InputStream =
        if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(exchange.requestBody)
        else exchange.requestBody

    private fun readJson(exchange: HttpExchange): JsonObject {
        val text = readBody(exchange).use { it.readBytes().toString(Charsets.UTF_8) }
        return if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
    }

    private fun respond(exchange: HttpExchange, status: Int, json: JsonObject?) {
        val bytes = json?.toString()?.toByteArray(Charsets.UTF_8)
        if (bytes != null) exchange.responseHeaders.set("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1L)
        bytes?.let { exchange.responseBody.write(it) }
    }

    private fun errorBody(error: DriveError) = JsonObject().apply {
        add("error", JsonObject().apply {
            add("errors", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("domain", "global")
                    addProperty("reason", error.reason)
                    addProperty("message", error.message)
                })
            })
            addProperty("code", error.code)
            addProperty("message", error.message)
        })
    }

    private fun newId() = UUID.randomUUID().toString().replace("-", "")

    companion object {
        /** The id of the Drive's root folder; queries name it `'root'` as Drive allows. */
        const val ROOT_ID = "root"

        /** The file fields Drive answers when no `fields` are asked for. */
        private const val DEFAULT_FILE_FIELDS = "kind,id,name,mimeType"

        private val IN_PARENTS = Regex("""('(?:[^'\\]|\\.)*')\s+in\s+parents""")
        private val COMPARISON = Regex("""(\w+)\s*(!=|=)\s*(.+)""")
    }
}

/**
 * Runs the server for a manual run: on the port given as the first argument, or a free one,
 * until the process ends. The app reads the root URL it prints from the "drive.rootUrl" setting.
 */
fun main(args: Array<String>) {
    val server = LocalDriveServer(args.firstOrNull()?.toInt() ?: 0)
    println("Local Drive server at ${server.rootUrl}, files under ${server.directory}")
    println("Point the app at it with -Ddrive.rootUrl=${server.rootUrl}")
}
