// A stand-in for the LifeTrack server, for tests and for running the app here: an in-process HTTP
// server (JDK com.sun.net.httpserver + kotlinx.serialization JSON) on 127.0.0.1 with an in-memory
// store. This file holds the core: start/stop, routing, auth (login, tokens, device keys), the
// account layout, health probe and the APK update downloads.
package fr.sytavio.lifetrack.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * The LifeTrack server stand-in. Create, [addAccount], [start], point the app at [url], [stop].
 *
 * @param zone the zone used to cut instants into days when a request carries no `tz`.
 * @param clock the server's "now" (tests may pin it).
 */
class LifeTrackStubServer(
    val zone: ZoneId = ZoneId.systemDefault(),
    var clock: Clock = Clock.systemUTC(),
) {
    private var http: HttpServer? = null
    internal val router = Router()
    internal val accounts = LinkedHashMap<Long, Account>()
    internal val tokens = HashMap<String, Account>()
    internal val foods = LinkedHashMap<Long, Row>()
    internal val recipes = LinkedHashMap<Long, Row>()
    private val apks = ArrayList<Row>()
    private val apkBytes = HashMap<String, ByteArray>()
    private val ids = AtomicLong(1)
    private val random = SecureRandom()
    internal val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /** Base URL, e.g. `http://127.0.0.1:40123`, once started. */
    val url: String get() = "http://127.0.0.1:${checkNotNull(http) { "not started" }.address.port}"

    init {
        coreRoutes()
        foodRoutes()
        journalRoutes()
        goalRoutes()
        activityRoutes()
        bodyRoutes()
        statsRoutes()
        recipeRoutes()
        trainingRoutes()
        liveRoutes()
    }

    /** Binds 127.0.0.1 on [port] (a free one by default) and serves until [stop]. */
    fun start(port: Int = 0): LifeTrackStubServer = apply {
        if (http != null) return@apply
        http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
            createContext("/") { handle(it) }
            // Exchanges run one at a time on a thread of their own: with no executor the JDK runs each
            // on its one dispatcher thread, between the selects that watch the kept-alive connections.
            executor = Executors.newSingleThreadExecutor()
            start()
        }
    }

    fun stop() {
        http?.stop(0)
        (http?.executor as? ExecutorService)?.shutdown()
        http = null
    }

    /** Creates an account the app can log in with; returns its user id. */
    fun addAccount(
        email: String,
        password: String,
        displayName: String = email.substringBefore('@'),
        role: String = "user",
        enabledModules: List<String> = listOf("health", "nutrition", "training"),
    ): Long = synchronized(this) {
        require(accounts.values.none { it.email.equals(email.trim(), true) }) { "account $email exists" }
        val a = Account(nextId(), email.trim(), password, displayName, role, enabledModules)
        accounts[a.id] = a
        a.id
    }

    /**
     * Adds a catalogue food (found by barcode scan and search); returns its id. [more] holds other
     * food fields by their wire name, e.g. `sugar_g_100g`, `salt_g_100g` or `nutriscore_scale`.
     */
    fun addFood(
        barcode: String?,
        name: String,
        kcal100: Double,
        protein100: Double? = null,
        carbs100: Double? = null,
        fat100: Double? = null,
        brand: String? = null,
        servingSizeG: Double? = null,
        unit: String = "g",
        more: Map<String, Any?> = emptyMap(),
    ): Long = synchronized(this) {
        val id = nextId()
        foods[id] = row(
            "id" to id, "source" to "off", "source_id" to barcode, "barcode" to barcode, "name" to name,
            "brand" to brand, "energy_kcal_100g" to kcal100, "protein_g_100g" to protein100,
            "carbs_g_100g" to carbs100, "fat_g_100g" to fat100, "serving_size_g" to servingSizeG, "unit" to unit,
        ).apply { putAll(more) }
        id
    }

    /** Publishes an APK in the update manifest; its sha256 and size are computed from [bytes]. */
    fun registerApk(file: String, version: String, versionCode: Int, bytes: ByteArray, builtAt: Instant = now()) {
        synchronized(this) {
            val sha = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
            apks.removeAll { it["file"] == file }
            apks += row(
                "file" to file, "version" to version, "version_code" to versionCode, "sha256" to sha,
                "size_bytes" to bytes.size.toLong(), "built_at" to builtAt.toString(),
            )
            apkBytes[file] = bytes.copyOf()
        }
    }

    internal fun nextId(): Long = ids.getAndIncrement()
    internal fun now(): Instant = clock.instant()
    internal fun today(z: ZoneId = zone): LocalDate = LocalDate.ofInstant(now(), z)
    internal fun secret(bytes: Int): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also(random::nextBytes))
    internal fun account(id: Long?): Account? = id?.let { accounts[it] }

    // ─── HTTP plumbing ──────────────────────────────────────────────────────────────────────

    private fun handle(ex: HttpExchange) {
        var status = 200
        val answer: Any? = try {
            val path = ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, Charsets.UTF_8) }
            val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
            }
            val (route, params) = router.match(ex.requestMethod.uppercase(), path)
            val call = Call(this, ex, params, query, ex.requestBody.readBytes().toString(Charsets.UTF_8))
            synchronized(this) {
                if (!route.public) call.user = authenticate(ex) ?: fail(401, "unauthorized", "Authentication required.")
                route.handler(call).also { status = call.status }
            }
        } catch (e: Exception) {
            val err = e as? HttpError ?: HttpError(500, "server_error", e.toString())
            status = err.status
            mapOf("error" to mapOf("code" to err.code, "message" to err.message, "details" to err.details))
        }
        runCatching {
            val (bytes, type) = when (answer) {
                is Raw -> answer.bytes to answer.type
                Unit, null -> null to null
                else -> js(answer).toString().toByteArray() to JSON_TYPE
            }
            if (type != null) ex.responseHeaders.set("Content-Type", type)
            if (bytes == null) {
                ex.sendResponseHeaders(if (status == 200) 204 else status, -1)
            } else {
                ex.sendResponseHeaders(status, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
        }
        ex.close()
    }

    /** Bearer token from POST /api/auth/login, else a live device key in X-API-Key. */
    private fun authenticate(ex: HttpExchange): Account? {
        val bearer = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ", true) }
        if (bearer != null) return tokens[bearer.substring(7).trim()]
        val key = ex.requestHeaders.getFirst("X-API-Key")?.trim() ?: return null
        for (a in accounts.values) {
            val k = a.deviceKeys.values.firstOrNull { it["secret"] == key && it["revoked_at"] == null } ?: continue
            k["last_used_at"] = now().toString()
            return a
        }
        return null
    }

    // ─── Auth, device keys, layout, health probe, downloads ─────────────────────────────────

    private fun coreRoutes() = router.run {
        get("/api/healthz", public = true) { mapOf("status" to "ok", "time" to server.now().toString()) }
        post("/api/auth/login", public = true) {
            val email = body.s("email")?.trim().orEmpty()
            val account = server.accounts.values.firstOrNull { it.email.equals(email, true) }
            if (account == null || account.password != body.s("password")) fail(401, "invalid_credentials", "Bad e-mail or password.")
            val token = "stub." + server.secret(24)
            server.tokens[token] = account
            mapOf("access_token" to token, "token_type" to "bearer", "user" to account.userJson())
        }
        get("/api/auth/me") { user.userJson() }
        get("/api/auth/device-keys") { user.deviceKeys.values.map { server.deviceKeyJson(it) } }
        post("/api/auth/device-keys") {
            val secret = "ltk_" + server.secret(32)
            val k = row(
                "id" to server.nextId(), "name" to (body.s("name")?.trim()?.ifEmpty { null } ?: "Device"), "key_prefix" to secret.take(12),
                "scopes" to body.list("scopes").ifEmpty { listOf("ingest:health") }, "created_at" to server.now().toString(), "secret" to secret,
            )
            user.deviceKeys[k.l("id")!!] = k
            status = 201
            server.deviceKeyJson(k) + mapOf("key" to secret)
        }
        delete("/api/auth/device-keys/{id}") {
            val k = user.deviceKeys[id()] ?: notFound("Device key")
            if (k["revoked_at"] == null) k["revoked_at"] = server.now().toString()
        }
        get("/api/auth/me/layout") { user.layoutJson() }
        delete("/api/auth/me/layout") {
            user.nav = emptyList(); user.screens.clear()
            user.layoutJson()
        }
        put("/api/auth/me/layout/nav") {
            user.nav = body.list("order").map { it.toString() }.distinct()
            user.layoutJson()
        }
        put("/api/auth/me/layout/phone/{screen}") {
            user.screens[params.getValue("screen")] =
                row("order" to body.list("order").distinct(), "removed" to body.list("removed").distinct())
            user.layoutJson()
        }
        delete("/api/auth/me/layout/phone/{screen}") {
            user.screens.remove(params.getValue("screen"))
            user.layoutJson()
        }
        get("/downloads/apk-manifest.json", public = true) {
            if (server.apks.isEmpty()) notFound("APK manifest")
            val latest = server.apks.maxBy { it.i("version_code")!! }
            mapOf(
                "schema" to 1, "generated_at" to server.now().toString(), "latest" to latest["file"],
                "latest_version_code" to latest["version_code"], "apks" to server.apks.sortedByDescending { it.i("version_code") },
            )
        }
        get("/downloads", public = true) {
            val links = server.apks.joinToString("") { "<li><a href=\"/downloads/${it["file"]}\">${it["file"]}</a></li>" }
            Raw("<html><body><h1>LifeTrack</h1><ul>$links</ul></body></html>".toByteArray(), "text/html; charset=utf-8")
        }
        get("/downloads/{file}", public = true) {
            val bytes = server.apkBytes[params.getValue("file")] ?: notFound("File")
            Raw(bytes, "application/vnd.android.package-archive")
        }
    }

    /** The status line: revocation, else last use (an unused key gets none, the app says so itself). */
    private fun deviceKeyJson(k: Row): Map<String, Any?> = k.filterKeys { it != "secret" } + ("status_label" to (
        instant(k["revoked_at"])?.let { "Révoquée le ${dayLabel(it.day(zone))}" } ?: instant(k["last_used_at"])?.let { "Utilisée le ${dayLabel(it.day(zone))}" }
        ))

    private fun Account.userJson() = mapOf(
        "id" to id, "email" to email, "display_name" to displayName, "role" to role, "is_active" to true,
        "enabled_modules" to modules,
    )

    private fun Account.layoutJson() = mapOf(
        "nav" to nav,
        "screens" to mapOf("phone" to screens),
        "limits" to mapOf("surfaces" to listOf("phone", "web"), "max_ids" to 64, "max_screens" to 32, "max_id_length" to 64),
    )

    internal companion object {
        const val JSON_TYPE = "application/json; charset=utf-8"
    }
}

/** One account of the stub and everything the app stored under it. */
internal class Account(
    val id: Long,
    val email: String,
    val password: String,
    val displayName: String,
    val role: String,
    val modules: List<String>,
) {
    val deviceKeys = LinkedHashMap<Long, Row>()
    var nav = listOf<String>()
    val screens = LinkedHashMap<String, Row>()

    // Health and nutrition.
    val entries = LinkedHashMap<Long, Row>()
    val ingested = HashMap<String, Pair<Long, Any?>>()
    val cheatDays = sortedSetOf<LocalDate>()
    val hydration = LinkedHashMap<Long, Row>()
    val weighIns = LinkedHashMap<Long, Row>()
    val measurements = LinkedHashMap<Long, Row>()
    val activityDays = sortedMapOf<LocalDate, Row>()
    val workouts = LinkedHashMap<Long, Row>()
    val sleeps = LinkedHashMap<Long, Row>()
    val metrics = LinkedHashMap<Long, Row>()
    var profile: Row? = null
    val goals = LinkedHashMap<Long, Row>()
    var overrides: Row = row()
    var physio: Row? = null
    var range: Row = row("precision_pct" to 5.0, "follows_activity" to true, "cheat_day_mode" to "maintenance", "cheat_day_kcal" to null)
    var stepsGoal = 8000
    var manualFactorPer100: Double? = null
    var referenceIncludesRest: Boolean? = null
    val observations = LinkedHashMap<Long, Row>()
    val schedules = LinkedHashMap<String, Row>()
    val portions = LinkedHashMap<Long, Row>()
    val catchupRuns = LinkedHashMap<Long, Row>()
    val recipeUsage = HashMap<Long, Row>()
    val recipients = LinkedHashMap<Long, Row>()

    // Training.
    val exercises = LinkedHashMap<Long, Row>()
    val sessions = LinkedHashMap<Long, Row>()
    val plans = LinkedHashMap<Long, Row>()
    val completions = LinkedHashMap<Long, Row>()
    val equipment = LinkedHashMap<Long, Row>()
    var availability: List<Int>? = null
    var reminders: Row = row("enabled" to false, "time" to null, "lead_days" to 0)
    val acks = HashMap<String, String>()
    var live: Row? = null
    val liveHistory = ArrayList<Row>()
}

/** Binary answer (APK bytes, the downloads page). */
internal class Raw(val bytes: ByteArray, val type: String)

/** An error answered as `{"error": {code, message, details}}`. */
internal class HttpError(val status: Int, val code: String, message: String, val details: Any? = null) : RuntimeException(message)

internal fun fail(status: Int, code: String, message: String, details: Any? = null): Nothing =
    throw HttpError(status, code, message, details)

/** 422 with a validation message. */
internal fun invalid(message: String): Nothing = fail(422, "validation_error", message)

internal fun notFound(what: String = "Resource"): Nothing = fail(404, "not_found", "$what not found.")

/** One request: path params, query, JSON body and the signed-in account. */
internal class Call(
    val server: LifeTrackStubServer,
    val exchange: HttpExchange,
    val params: Map<String, String>,
    val query: Map<String, String>,
    private val bodyText: String,
) {
    lateinit var user: Account
    var status = 200

    /** The JSON body as a plain map (empty when absent or not an object). */
    val body: Row by lazy {
        @Suppress("UNCHECKED_CAST")
        (runCatching { plain(server.json.parseToJsonElement(bodyText)) }.getOrNull() as? Row) ?: row()
    }
    val bodyJson: JsonObject? by lazy { runCatching { server.json.parseToJsonElement(bodyText) as? JsonObject }.getOrNull() }

    fun id(name: String = "id"): Long = params[name]?.toLongOrNull() ?: notFound()
    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    fun zone(): ZoneId = query["tz"]?.let { runCatching { ZoneId.of(it) }.getOrNull() } ?: server.zone
    fun date(name: String): LocalDate? = query[name]?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
    fun today(): LocalDate = server.today(zone())
    fun flag(name: String): Boolean = query[name].equals("true", true)
    fun need(key: String): Any = body[key] ?: invalid("$key is required")
}

internal class Route(val method: String, val parts: List<String>, val public: Boolean, val handler: Call.() -> Any?)

/** Path-pattern routing; a literal segment beats a `{param}` one. */
internal class Router {
    private val routes = ArrayList<Route>()
    fun get(p: String, public: Boolean = false, h: Call.() -> Any?) = add("GET", p, public, h)
    fun post(p: String, public: Boolean = false, h: Call.() -> Any?) = add("POST", p, public, h)
    fun put(p: String, h: Call.() -> Any?) = add("PUT", p, false, h)
    fun patch(p: String, h: Call.() -> Any?) = add("PATCH", p, false, h)
    fun delete(p: String, h: Call.() -> Any?) = add("DELETE", p, false, h)
    private fun add(m: String, p: String, public: Boolean, h: Call.() -> Any?) {
        routes += Route(m, p.split('/').filter { it.isNotEmpty() }, public, h)
    }

    fun match(method: String, path: List<String>): Pair<Route, Map<String, String>> {
        val hits = routes.filter { r ->
            r.parts.size == path.size && r.parts.indices.all { r.parts[it].startsWith("{") || r.parts[it] == path[it] }
        }
        val route = hits.filter { it.method == method }.minByOrNull { r -> r.parts.count { it.startsWith("{") } }
            ?: if (hits.isEmpty()) notFound("Route") else fail(405, "method_not_allowed", "Method not allowed.")
        val params = route.parts.indices.filter { route.parts[it].startsWith("{") }
            .associate { route.parts[it].trim('{', '}') to path[it] }
        return route to params
    }
}
