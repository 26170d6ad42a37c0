// Stand-in for the company's API server, written for this project (it is not the company's server). It answers the
// paths the app calls from its data file server/data.json (a class path resource), using only the JDK's
// com.sun.net.httpserver and org.json. Tests and the start example run it in-process on 127.0.0.1.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/**
 * Every reply is the envelope {"success", "message", "responseBody"} with HTTP 200, except: 401 when a data path
 * lacks a token this server issued, 404 for unknown paths, and images/<name>, a small solid PNG. Records change
 * when their changedDate (epoch seconds, default 1) is at or after a request's lastSyncDate; 0 means everything.
 */
class ApiServer private constructor(private val data: JSONObject) {

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    private val log = ArrayList<String>()
    /** Issued token to user record. */
    private val tokens = HashMap<String, JSONObject>()
    private val lock = Any()

    private class BadRequest(message: String) : Exception(message)

    private class Call(val query: Map<String, String>, val user: JSONObject) {
        fun text(name: String) = query[name] ?: ""
        fun long(name: String) = query[name]?.let { it.toLongOrNull() ?: throw BadRequest("Invalid $name.") } ?: 0L
        fun int(name: String) = long(name).toInt()
        val since get() = long("lastSyncDate")
        val pageNumber get() = int("pageNumber").coerceAtLeast(1)
        val customerId: String? get() = user.optString("customerId").takeIf { user.optBoolean("isCustomerUser") }
    }

    private val routes: Map<String, (Call) -> Any> = mapOf(
        "sync/check" to ::syncCheck,
        "items" to { c: Call -> page(c, "items", items().filter { !(c.text("excludeDeletedItems") == "true" && it.optBoolean("isDeleted")) && changed(it, c.since) }) },
        "items/inventory" to { c: Call -> page(c, "items", records("inventory").filter { changed(it, c.since) }) },
        "items/deleted" to { c: Call -> JSONArray(items().filter { it.optBoolean("isDeleted") && changed(it, c.since) }.map { it.getString("id") }) },
        "items/lastprices" to { c: Call -> page(c, "prices", lastPrices(c).filter { changed(it, c.since) }) },
        "items/likes" to { c: Call -> JSONArray(likes(c).map { it.getString("itemId") }) },
        "items/lots" to { c: Call -> array(records("warehouseLots").filter { it.optString("itemId") == c.text("itemId") }) },
        "categories" to { _: Call -> array(records("categories").sortedBy { it.optInt("sortOrder") }) },
        "campaigns" to { c: Call -> array(campaigns(c)) },
        "preorders" to { c: Call -> page(c, "preOrderCampaignHeaders", records("preorderCampaigns").sortedBy { it.optInt("sortOrder") }) },
        "images/todayheaders" to { _: Call -> array(records("todayHeaders").sortedBy { it.optInt("sortOrder") }) },
        "crossreferences" to { _: Call -> array(records("crossReferences")) },
        "translations" to { _: Call -> array(records("translations")) },
        "depositreferences" to { _: Call -> array(records("depositReferences")) },
        "customers" to { c: Call -> page(c, "customers", customers(c).filter { changed(it, c.since) }) },
        "account/multiusers" to { c: Call -> array(records("usersWithoutAccount").filter { it.optString("accountUserId") == c.user.optString("id") }) },
        "recommendations/popular" to { c: Call -> ranked(c, records("orders")) },
        "recommendations/recommended" to ::recommended,
        "recommendations/bestsellers" to ::bestSellers,
        "documents/toprint" to ::documentsToPrint,
    )

    /** The server root, e.g. "http://127.0.0.1:40123/". */
    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    /**
     * A path (as "items/likes") that answers as out of order, or null.
     */
    @Volatile
    var outOfService: String? = null

    /** The requests so far, in order: method, a space, then the path relative to the root with its query. */
    val requests: List<String> get() = synchronized(log) { log.toList() }

    init {
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
    }

    fun stop() = http.stop(0)

    /**
     * Marks a record changed now so the next sync fetches it: collection is a data.json key (the sync key names:
     * items, categories, preorderCampaigns, customers, inventory, ...), id its id (no for pre-order headers,
     * barcode for cross references). Also "deletedItems" (flags the item deleted) and "prices" (a price reset).
     */
    fun touch(collection: String, id: String): Unit = synchronized(lock) {
        val now = System.currentTimeMillis() / 1000
        fun find(name: String) = flatten(name).firstOrNull { r -> listOf("id", "no", "barcode").any { r.optString(it) == id } }
            ?: throw IllegalArgumentException("No record $id in $name")
        when (collection) {
            "prices", "wipeSalesPrices" -> data.put("pricesResetDate", now)
            "deletedItems" -> find("items").put("isDeleted", true).put("changedDate", now)
            else -> find(collection).put("changedDate", now)
        }
    }

    // region HTTP

    private fun handle(exchange: HttpExchange) {
        try {
            val body = exchange.requestBody.readBytes()
            val path = exchange.requestURI.rawPath.trimStart('/')
            val rawQuery = exchange.requestURI.rawQuery
            synchronized(log) { log.add(exchange.requestMethod + " " + path + (rawQuery?.let { "?$it" } ?: "")) }
            val method = exchange.requestMethod.uppercase()
            val key = path.lowercase()
            val route = routes[key]
            when {
                method == "POST" && key == "account/login" ->
                    reply(exchange, HttpURLConnection.HTTP_OK, synchronized(lock) { login(JSONObject(String(body, Charsets.UTF_8))) })
                method == "GET" && key.startsWith("images/") && route == null ->
                    send(exchange, HttpURLConnection.HTTP_OK, "image/png", png(path.substringAfter('/')))
                method != "GET" || route == null -> reply(exchange, HttpURLConnection.HTTP_NOT_FOUND, envelope(false, "Not found.", null))
                else -> {
                    val user = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
                        ?.let { synchronized(lock) { tokens[it] } }
                    if (user == null) {
                        reply(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, envelope(false, "Unauthorized.", null))
                    } else if (key == outOfService?.lowercase()) {
                        reply(exchange, HttpURLConnection.HTTP_OK, envelope(false, "The service is out of order.", null))
                    } else {
                        val answer = try {
                            envelope(true, "", synchronized(lock) { route(Call(parseQuery(rawQuery), user)) })
                        } catch (e: BadRequest) {
                            envelope(false, e.message ?: "Bad request.", null)
                        }
                        reply(exchange, HttpURLConnection.HTTP_OK, answer)
                    }
                }
            }
        } catch (e: Exception) {
            reply(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, envelope(false, e.toString(), null))
        } finally {
            exchange.close()
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun envelope(success: Boolean, message: String, body: Any?) =
        JSONObject().put("success", success).put("message", message).put("responseBody", body ?: JSONObject.NULL)

    private fun reply(exchange: HttpExchange, status: Int, json: JSONObject) =
        send(exchange, status, "application/json; charset=utf-8", json.toString().toByteArray(Charsets.UTF_8))

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    // endregion

    // region Data

    private fun records(name: String): List<JSONObject> =
        data.optJSONArray(name)?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } } ?: emptyList()

    /** The collection's records and, for categories, their sub categories at every depth. */
    private fun flatten(name: String): List<JSONObject> {
        val result = ArrayList<JSONObject>()
        fun add(record: JSONObject) {
            result.add(record)
            record.optJSONArray("subCategories")?.let { a -> (0 until a.length()).forEach { add(a.getJSONObject(it)) } }
        }
        records(name).forEach(::add)
        return result
    }

    private fun changed(record: JSONObject, since: Long) = since <= 0 || record.optLong("changedDate", 1) >= since

    /** A copy without the server's own keys (at every depth). */
    private fun clean(value: Any?): Any? = when (value) {
        is JSONObject -> JSONObject().also { copy ->
            value.keys().forEach { k -> if (k !in PRIVATE_KEYS) copy.put(k, clean(value.get(k))) }
        }
        is JSONArray -> JSONArray().also { copy -> (0 until value.length()).forEach { copy.put(clean(value.get(it))) } }
        else -> value
    }

    private fun array(list: List<JSONObject>) = JSONArray().also { a -> list.forEach { a.put(clean(it)) } }

    private fun page(call: Call, key: String, list: List<JSONObject>): JSONObject {
        val size = call.int("pageSize").takeIf { it > 0 } ?: list.size.coerceAtLeast(1)
        val count = ((list.size + size - 1) / size).coerceAtLeast(1)
        val from = ((call.pageNumber - 1).toLong() * size).coerceAtMost(list.size.toLong()).toInt()
        return JSONObject().put(key, array(list.subList(from, minOf(list.size, from + size))))
            .put("pageNumber", call.pageNumber).put("pageCount", count).put("hasNextPage", call.pageNumber < count)
            .put("totalCount", list.size)
    }

    private fun items() = records("items")
    private fun liveItems() = items().filter { !it.optBoolean("isDeleted") }

    private fun customers(call: Call) = records("customers").filter { call.customerId == null || it.optString("id") == call.customerId }
    private fun lastPrices(call: Call) = records("lastPrices").filter { call.customerId == null || it.optString("customerId") == call.customerId }
    private fun likes(call: Call) = records("userLikedItems").filter { it.optString("userId") == call.user.optString("id") }
    private fun campaigns(call: Call) = records("campaigns").filter {
        call.customerId == null || it.optString("customerId").let { id -> id.isEmpty() || id == call.customerId }
    }

    // endregion

    // region Endpoints

    private fun login(body: JSONObject): JSONObject {
        val user = records("users").firstOrNull {
            it.optString("userName") == body.optString("userName") && it.optString("password") == body.optString("password")
        } ?: return envelope(false, "Wrong user name or password.", null)
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        val customer = records("customers").firstOrNull { it.optString("id") == user.optString("customerId") }
        return envelope(true, "", JSONObject().put("token", token).put("user", clean(user))
            .put("customer", customer?.let { clean(it) } ?: JSONObject.NULL).put("settings", clean(data.optJSONObject("settings"))))
    }

    /** The sync keys, in SyncActivity's order, whose data has a record changed since lastSyncDate. */
    private fun syncCheck(call: Call): JSONArray {
        val since = call.since
        val resetDate = data.optLong("pricesResetDate", 0)
        val sets = linkedMapOf(
            "items" to liveItems(),
            "categories" to flatten("categories"),
            "campaigns" to campaigns(call),
            "preorderCampaigns" to records("preorderCampaigns"),
            "todayHeaders" to records("todayHeaders"),
            "crossReferences" to records("crossReferences"),
            "translations" to records("translations"),
            "depositReferences" to records("depositReferences"),
            "customers" to customers(call),
            "inventory" to records("inventory"),
            "deletedItems" to items().filter { it.optBoolean("isDeleted") },
            "lastPrices" to lastPrices(call),
            "userLikedItems" to likes(call),
        )
        val keys = sets.filter { (_, list) -> list.any { changed(it, since) } }.keys.toMutableList()
        if (resetDate > 0 && resetDate >= since) keys.add(0, "wipeSalesPrices")
        return JSONArray(keys)
    }

    /** Item ids by ordered quantity (ties by id), live items only, page pageNumber of count ids. */
    private fun ranked(call: Call, orders: List<JSONObject>, accept: (String) -> Boolean = { true }): JSONArray {
        val live = liveItems().map { it.getString("id") }.toSet()
        val totals = HashMap<String, Double>()
        orders.map { it.optString("itemId") to it.optDouble("quantity", 0.0) }
            .filter { (id, _) -> id in live && accept(id) }
            .forEach { (id, quantity) -> totals[id] = (totals[id] ?: 0.0) + quantity }
        val ids = totals.entries.sortedWith(compareByDescending<Map.Entry<String, Double>> { it.value }.thenBy { it.key }).map { it.key }
        val count = call.int("count").takeIf { it > 0 } ?: ids.size.coerceAtLeast(1)
        return JSONArray(ids.drop(((call.pageNumber - 1).toLong() * count).coerceAtMost(ids.size.toLong()).toInt()).take(count))
    }

    /** Items other customers ordered that this customer never ordered. */
    private fun recommended(call: Call): JSONArray {
        val customer = call.text("customerId")
        val (own, others) = records("orders").partition { it.optString("customerId") == customer }
        val bought = own.map { it.optString("itemId") }.toSet()
        return ranked(call, others) { it !in bought }
    }

    /** The most ordered items of the category and its sub categories (every category without categoryId). */
    private fun bestSellers(call: Call): JSONArray {
        val root = flatten("categories").firstOrNull { it.optString("id") == call.text("categoryId") }
        val tree = root?.let { r -> ArrayList<String>().also { ids -> collect(r, ids) }.toSet() }
        if (tree == null && call.text("categoryId").isNotEmpty()) return JSONArray()
        val inTree = liveItems().filter { tree == null || it.optString("categoryId") in tree || it.optString("subCategoryId") in tree }
            .map { it.getString("id") }.toSet()
        return ranked(call, records("orders")) { it in inTree }
    }

    private fun collect(category: JSONObject, ids: MutableList<String>) {
        ids.add(category.optString("id"))
        category.optJSONArray("subCategories")?.let { a -> (0 until a.length()).forEach { collect(a.getJSONObject(it), ids) } }
    }

    /** The documents waiting to be printed; each is handed out once. */
    private fun documentsToPrint(call: Call): JSONArray {
        val waiting = records("documentsToPrint").filter { !it.optBoolean("printed") }
        waiting.forEach { it.put("printed", true) }
        return JSONArray(waiting.map { JSONObject().put("no", it.optString("no")).put("title", it.optString("title")).put("content", it.optString("content")) })
    }

    // endregion

    companion object {
        /** Keys the server keeps to itself. */
        private val PRIVATE_KEYS = setOf("changedDate", "password", "accountUserId", "userId", "printed")

        /** Starts a server with a fresh copy of server/data.json on 127.0.0.1 and a free port. */
        @JvmStatic
        fun start(): ApiServer {
            val loader = ApiServer::class.java.classLoader ?: Thread.currentThread().contextClassLoader
            val stream = loader.getResourceAsStream("server/data.json")
                ?: Thread.currentThread().contextClassLoader?.getResourceAsStream("server/data.json")
                ?: throw IllegalStateException("server/data.json is not on the class path")
            return ApiServer(JSONObject(stream.use { String(it.readBytes(), Charsets.UTF_8) }))
        }

        /** Runs a server until the process ends and prints its address. */
        @JvmStatic
        fun main(args: Array<String>) {
            println(start().url)
        }

        /** A 16 x 16 PNG in one colour derived from the name. */
        private fun png(name: String): ByteArray {
            val hash = name.hashCode()
            val rgb = byteArrayOf((64 + (hash and 0x7f)).toByte(), (64 + (hash shr 8 and 0x7f)).toByte(), (64 + (hash shr 16 and 0x7f)).toByte())
            val size = 16
            val pixels = ByteArrayOutputStream()
            repeat(size) { pixels.write(0); repeat(size) { pixels.write(rgb) } }
            val deflated = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { it.write(pixels.toByteArray()) } }
            val out = ByteArrayOutputStream()
            out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
            chunk(out, "IDAT", deflated.toByteArray())
            chunk(out, "IEND", ByteArray(0))
            return out.toByteArray()
        }

        private fun chunk(out: ByteArrayOutputStream, type: String, bytes: ByteArray) {
            val name = type.toByteArray(Charsets.US_ASCII)
            val crc = CRC32().apply { update(name); update(bytes) }
            out.write(ByteBuffer.allocate(4).putInt(bytes.size).array())
            out.write(name)
            out.write(bytes)
            out.write(ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
        }
    }
}
