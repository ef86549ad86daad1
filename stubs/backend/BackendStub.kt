// Test-time replacement for the app's REST backend (RetrofitClient's base URL), which cannot be had here.
// It serves every endpoint of TormevanApi under /api/app/ on 127.0.0.1 (a free port), in the ApiResponse
// envelope with real HTTP status codes, from the data file beside it (system property
// tormevan.backend.data, default stubs/backend/backend-data.json) and from what callers send.
// Paid plans stay in force: nobody has a plan and no redeem code exists until a test calls
// grantPlan or createRedeemCode. Start: BackendStub.start() returns the base URL for tormevan.api.url.
package com.tormevan.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Every request goes through serve. A reply queued by answerNext is sent first and then cleared;
 * otherwise a Req is read from the exchange, and State.route looks its path up in the routes
 * table, answering 404 for an unknown path and 405 for a wrong method. Handlers throw Fail to
 * answer with its status and message, while malformed JSON gives 400 and any other exception 500,
 * each wrapped in the same success/data/error envelope. All mutable data (users, session tokens,
 * granted plans, codes, read marks, progress and push tokens) lives in one State built from the
 * data file, and routing and the test hooks run under the object's lock, so reset just swaps in a
 * fresh State. Sessions are random tokens mapped to a User, and authenticated routes look up the
 * X-App-Token header in that map, answering 401 when it is absent or unknown.
 */
object BackendStub {
    const val MOVIES_PAGE = 8
    const val SERIES_PAGE = 2
    const val NATIONALS_PAGE = 4
    const val NOTIFICATIONS_PAGE = 20

    private val gson = GsonBuilder().serializeNulls().create()
    private var server: HttpServer? = null
    private var state = State(load())

    /** Starts the server once (later calls return the same URL); returns the base URL ending in /api/app/. */
    @Synchronized
    fun start(): String {
        System.getProperties().putIfAbsent("sun.net.httpserver.nodelay", "true") // else ~40 ms a request (Nagle)
        val srv = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also { s ->
            s.createContext("/api/app/") { serve(it) }
            s.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
            // Started from a daemon thread so the dispatcher thread is a daemon too and never holds the JVM.
            Thread { s.start() }.apply { isDaemon = true; start(); join() }
            server = s
        }
        return "http://127.0.0.1:${srv.address.port}/api/app/"
    }

    /** Forgets everything callers and tests did (users, tokens, plans, codes, progress, requests, marks). */
    @Synchronized
    fun reset() { state = State(load()); next = null }

    private var next: Pair<Int, String>? = null
    /** Test hook (safeCall failure shapes, a set sync reply): the next request gets exactly this status and raw body. */
    @Synchronized
    fun answerNext(status: Int, body: String) { next = status to body }

    /** Gives the user with this e-mail an active plan (slug from the plans list; name as shown). */
    @Synchronized
    fun grantPlan(email: String, slug: String, name: String = state.plan(slug).s("name")!!) =
        state.grant(state.users.firstOrNull { it.email.equals(email, true) } ?: error("Usuário desconhecido: $email"), slug, name)

    /** Creates a one-time redeem code that gives the plan with this slug. */
    @Synchronized
    fun createRedeemCode(code: String, slug: String) { state.plan(slug); state.codes[code] = slug }

    /** Marks a catalogue title as updated now, so the next sync reports it. */
    @Synchronized
    fun touch(mediaId: Int) { state.mediaById(mediaId).addProperty("updated", now() + 1) } // +1: after any server_time already sent

    /** The FCM tokens registered for a user (register_token / unregister_token). */
    @Synchronized
    fun fcmTokensOf(email: String): Set<String> = state.fcm.filterValues { it.email.equals(email, true) }.keys

    private fun load(): JsonObject {
        val file = File(System.getProperty("tormevan.backend.data", "stubs/backend/backend-data.json"))
        require(file.isFile) { "Backend data file not found: ${file.absolutePath}" }
        return JsonParser.parseString(file.readText()).asJsonObject
    }

    private fun serve(ex: HttpExchange) {
        val (code, body) = synchronized(this) { next.also { next = null } } ?: try {
            val req = Req(ex)
            200 to envelope(true, synchronized(this) { state.route(req) }, null)
        } catch (f: Fail) {
            f.code to envelope(false, null, f.message)
        } catch (e: JsonParseException) {
            400 to envelope(false, null, "Corpo JSON inválido")
        } catch (e: Exception) {
            500 to envelope(false, null, "Erro interno: $e")
        }
        val bytes = body.toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun envelope(ok: Boolean, data: Any?, error: String?) =
        gson.toJson(mapOf("success" to ok, "data" to data, "error" to error))
}

private class Fail(val code: Int, message: String) : Exception(message)

private fun now() = Instant.now().toEpochMilli() // the wall clock, not a test's fake System clock

private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

private fun params(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }
    .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }

private class Req(ex: HttpExchange) {
    val method: String = ex.requestMethod
    val path = ex.requestURI.path.removePrefix("/api/app/").trimEnd('/')
    val query = params(ex.requestURI.rawQuery)
    val token: String? = ex.requestHeaders.getFirst("X-App-Token")
    val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
    val form by lazy { params(body) }
    val json: JsonObject by lazy {
        JsonParser.parseString(body).takeIf { it.isJsonObject }?.asJsonObject ?: throw Fail(400, "Corpo JSON inválido")
    }

    fun int(name: String, from: Map<String, String> = query): Int? =
        from[name]?.let { it.toIntOrNull() ?: throw Fail(400, "Parâmetro inválido: $name") }

    fun need(name: String, from: Map<String, String> = query): Int = int(name, from) ?: throw Fail(400, "Parâmetro obrigatório: $name")

    fun jsonInt(name: String): Int = json.get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt
        ?: throw Fail(400, "Campo obrigatório: $name")

    fun jsonText(name: String): String = json.s(name)?.trim().orEmpty()
}

private fun JsonObject.s(k: String): String? = get(k)?.takeUnless { it.isJsonNull }?.asString
private fun JsonObject.i(k: String): Int? = get(k)?.takeUnless { it.isJsonNull }?.asInt
private fun JsonObject.l(k: String): Long = get(k)?.takeUnless { it.isJsonNull }?.asLong ?: 0L
private fun JsonObject.d(k: String): Double = get(k)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
private fun JsonObject.list(k: String): List<JsonObject> = (get(k) as? JsonArray)?.map { it.asJsonObject }.orEmpty()
private fun JsonObject.pick(vararg keys: String) = JsonObject().also { o -> keys.forEach { o.add(it, get(it) ?: JsonNull.INSTANCE) } }
private fun JsonObject.genres() = (get("genres") as? JsonArray)?.map { it.asString.lowercase() }.orEmpty()
private fun JsonObject.year() = s("release_date")?.take(4)?.toIntOrNull() ?: 0

private fun media(m: JsonObject) = m.pick("id", "title", "type", "image", "cover", "release_date", "vote_average", "runtime", "overview")
private fun episode(e: JsonObject) = e.pick("id", "title", "title_number", "overview", "image", "runtime", "release_date")

private class User(val id: Int, val name: String, val email: String, val password: String) {
    var sub: Map<String, Any?>? = null
    val requests = mutableSetOf<Int>()
    val read = mutableSetOf<Int>()
    val progress = mutableMapOf<Int, Pair<Int, String>>() // video id -> position, updated_at

    fun json() = mapOf("id" to id, "username" to email.substringBefore('@'), "role" to "subscriber",
        "full_name" to name, "email" to email, "avatar" to null)
}

private class State(d: JsonObject) {
    val catalogue = d.list("media")
    val seasons = d.list("seasons")
    val episodes = d.list("episodes")
    val videos = d.list("videos")
    val channels = d.list("channels")
    val epg = d.getAsJsonObject("epg") ?: JsonObject()
    val plans = d.list("plans")
    val tmdb = d.list("tmdb")
    val upcoming = (d.get("upcoming_tmdb") as? JsonArray)?.map { it.asInt }.orEmpty().toSet()
    val notifications = d.list("notifications").sortedByDescending { it.s("created") }
    val deletions = d.list("deletions")
    val users = d.list("users").map { User(it.i("id")!!, it.s("name")!!, it.s("email")!!, it.s("password")!!) }.toMutableList()
    val tokens = mutableMapOf<String, User>()
    val codes = mutableMapOf<String, String>() // code -> plan slug
    val usedCodes = mutableSetOf<String>()
    val fcm = mutableMapOf<String, User>()
    var clock = 0L
    var subIds = 0

    val newest = compareByDescending<JsonObject> { it.s("release_date") }.thenBy { it.i("id") }

    fun route(r: Req): Any {
        val (method, handler) = routes[r.path] ?: throw Fail(404, "Endpoint não encontrado: ${r.path}")
        if (method != r.method) throw Fail(405, "Método não permitido: ${r.method}")
        return handler(r)
    }

    private fun get(h: (Req) -> Any) = "GET" to h
    private fun post(h: (Req) -> Any) = "POST" to h

    private val routes: Map<String, Pair<String, (Req) -> Any>> = mapOf(
        "home" to get { home() },
        "movies" to get { filtered("movie", it, BackendStub.MOVIES_PAGE) },
        "series" to get { filtered("serie", it, BackendStub.SERIES_PAGE) },
        "nationals" to get { paged(nationals(), it, BackendStub.NATIONALS_PAGE) },
        "media" to get { media(mediaById(it.need("id"))) },
        "search" to get { search(it.query["q"].orEmpty().trim()) },
        "seasons" to get { seasonsOf(mediaById(it.need("id"))).map { s -> s.pick("id", "post_id", "title", "sortable") } },
        "episodes" to get { episodesOf(seasonById(it.need("id"))).map(::episode) },
        "videos" to get { videosOf(it.need("post_id"), it.int("episode_id")) },
        "live_channels" to get { mapOf("channels" to channels, "categories" to channels.map { c -> c.s("category") }.distinct()) },
        "live_epg" to get { liveEpg(it.need("channel_id")) },
        "plans" to get { plans },
        "login" to post { login(it) },
        "register" to post { register(it) },
        "profile" to get { auth(it).json() },
        "subscription" to get { auth(it).sub ?: throw Fail(404, "Nenhuma assinatura ativa") },
        "redeem" to post { redeem(auth(it), it.jsonText("code")) },
        "request" to post { request(auth(it), it) },
        "tmdb_search" to get { tmdbSearch(it.query["q"].orEmpty().trim(), it.query["type"] ?: "movie") },
        "catalog_check" to post { catalogCheck(auth(it), it) },
        "notifications" to get { notificationsOf(auth(it), it.int("page") ?: 1) },
        "notifications_unread_count" to get { r -> auth(r).let { u -> mapOf("count" to notifications.count { it.i("id") !in u.read }) } },
        "notification_read" to post { markRead(auth(it), it.need("id", it.form)) },
        "notifications_read_all" to post { r -> auth(r).read += notifications.map { it.i("id")!! }; msg("Todas lidas") },
        "register_token" to post { val u = auth(it); fcm[fcmToken(it)] = u; msg("Token registrado") },
        "unregister_token" to post { fcm.remove(fcmToken(it)) ?: throw Fail(404, "Token não encontrado"); msg("Token removido") },
        "progress_set" to post { setProgress(auth(it), it) },
        "progress_get" to get { getProgress(auth(it), videoById(it.need("video_id")).i("id")!!) },
        "continue_watching" to get { continueWatching(auth(it)) },
        "sync" to get { auth(it); sync(it) },
    )

    fun nationals() = catalogue.filter { it.get("national")?.asBoolean == true }.sortedWith(newest)

    fun msg(text: String) = mapOf("message" to text)

    fun auth(r: Req): User = r.token?.let { tokens[it] } ?: throw Fail(401, "401: Sessão inválida ou expirada")

    fun mediaById(id: Int) = catalogue.firstOrNull { it.i("id") == id } ?: throw Fail(404, "Título não encontrado")
    fun seasonById(id: Int) = seasons.firstOrNull { it.i("id") == id } ?: throw Fail(404, "Temporada não encontrada")
    fun videoById(id: Int) = videos.firstOrNull { it.i("id") == id } ?: throw Fail(404, "Vídeo não encontrado")
    fun plan(slug: String) = plans.firstOrNull { it.s("slug") == slug } ?: throw IllegalArgumentException("Plano desconhecido: $slug")
    fun seasonsOf(m: JsonObject) = seasons.filter { it.i("post_id") == m.i("id") }.sortedBy { it.i("sortable") }
    fun episodesOf(s: JsonObject) = episodes.filter { it.i("season_id") == s.i("id") }.sortedBy { it.i("title_number") }

    fun home(): Map<String, List<JsonObject>> {
        val all = catalogue.sortedWith(newest)
        fun row(l: List<JsonObject>) = l.take(10).map(::media)
        fun genre(vararg g: String) = row(all.filter { m -> m.genres().any { it in g } })
        return mapOf(
            "trending" to row(catalogue.sortedByDescending { it.d("vote_average") }),
            "movies" to row(all.filter { it.s("type") == "movie" }), "series" to row(all.filter { it.s("type") == "serie" }),
            "action" to genre("acao", "aventura"), "romance" to genre("romance"), "scifi" to genre("ficcao"),
            "family" to genre("familia", "animacao"), "comedy" to genre("comedia"), "thriller" to genre("suspense", "terror"),
        )
    }

    fun filtered(type: String, r: Req, size: Int): Any {
        val genre = r.query["genre"]?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        val from = r.int("year_from"); val to = r.int("year_to")
        val list = catalogue.filter {
            it.s("type") == type && (genre == null || genre in it.genres()) &&
                (from == null || it.year() >= from) && (to == null || it.year() <= to)
        }
        val sorted = when (r.query["sort"]?.lowercase() ?: "recent") {
            "recent", "latest", "newest" -> list.sortedWith(newest)
            "oldest" -> list.sortedWith(compareBy<JsonObject> { it.s("release_date") }.thenBy { it.i("id") })
            "rating", "popular" -> list.sortedWith(compareByDescending<JsonObject> { it.d("vote_average") }.thenBy { it.i("id") })
            "title" -> list.sortedBy { it.s("title") }
            else -> throw Fail(400, "Ordenação inválida: ${r.query["sort"]}")
        }
        return paged(sorted, r, size)
    }

    fun paged(list: List<JsonObject>, r: Req, size: Int): Any {
        val page = r.int("page") ?: 1
        if (page < 1) throw Fail(400, "Página inválida: $page")
        return mapOf("items" to list.drop((page - 1) * size).take(size).map(::media), "page" to page,
            "total_pages" to maxOf(1, (list.size + size - 1) / size))
    }

    fun search(q: String) = mapOf("query" to q,
        "items" to if (q.isEmpty()) emptyList() else catalogue.filter { it.s("title")!!.contains(q, true) }.sortedWith(newest).map(::media))

    fun videosOf(postId: Int, episodeId: Int?): List<JsonObject> {
        val post = mediaById(postId)
        if (episodeId != null) {
            val ep = episodes.firstOrNull { it.i("id") == episodeId } ?: throw Fail(404, "Episódio não encontrado")
            if (seasonsOf(post).none { it.i("id") == ep.i("season_id") }) throw Fail(404, "Episódio não pertence ao título")
        }
        return videos.filter { it.i("post_id") == postId && it.i("episode_id") == episodeId }.map { it.pick("id", "url") }
    }

    fun liveEpg(channelId: Int): Any {
        if (channels.none { it.i("id") == channelId }) throw Fail(404, "Canal não encontrado")
        return epg.get(channelId.toString()) ?: JsonArray()
    }

    fun session(u: User): Any {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = u
        return mapOf("token" to token, "user" to u.json())
    }

    fun login(r: Req): Any {
        val email = r.jsonText("email"); val password = r.json.s("password").orEmpty()
        if (email.isEmpty() || password.isEmpty()) throw Fail(400, "Informe e-mail e senha")
        val u = users.firstOrNull { it.email.equals(email, true) && it.password == password }
        return session(u ?: throw Fail(401, "Invalid credentials"))
    }

    fun register(r: Req): Any {
        val name = r.jsonText("name"); val email = r.jsonText("email"); val password = r.json.s("password").orEmpty()
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) throw Fail(400, "Preencha nome, e-mail e senha")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw Fail(400, "E-mail inválido")
        if (password.length < 8) throw Fail(400, "A senha deve ter no mínimo 8 caracteres")
        if (users.any { it.email.equals(email, true) }) throw Fail(409, "E-mail já cadastrado")
        return session(User((users.maxOfOrNull { it.id } ?: 0) + 1, name, email, password).also { users += it })
    }

    fun grant(u: User, slug: String, name: String) {
        val p = plan(slug)
        val expires = Instant.ofEpochMilli(now()).plusSeconds(30L * 24 * 3600).atOffset(ZoneOffset.UTC).toLocalDate().toString()
        u.sub = mapOf("id" to ++subIds, "status" to "active", "expires_at" to expires, "amount_paid" to p.d("price"),
            "plan_name" to name, "plan_slug" to slug, "price" to p.d("price"))
    }

    fun redeem(u: User, code: String): Any {
        if (code.isEmpty()) throw Fail(400, "Informe o código")
        val slug = codes[code] ?: throw Fail(404, "Código inválido")
        if (code in usedCodes) throw Fail(409, "Código já utilizado")
        usedCodes += code
        grant(u, slug, plan(slug).s("name")!!)
        val sub = u.sub!!
        return mapOf("message" to "Código resgatado com sucesso", "plan_name" to sub["plan_name"], "expires_at" to sub["expires_at"])
    }

    fun request(u: User, r: Req): Any {
        val id = r.jsonInt("tmdb_id"); val type = r.jsonText("media_type"); val name = r.jsonText("name")
        if (id <= 0 || type !in listOf("movie", "tv") || name.isEmpty()) throw Fail(400, "Pedido inválido")
        val slug = u.sub?.takeIf { it["status"] == "active" }?.get("plan_slug")
        val allowed = if (type == "movie") slug == "premium" || slug == "plus" else slug == "premium"
        if (!allowed) throw Fail(403, "403: Seu plano não permite esta solicitação")
        if (!u.requests.add(id)) throw Fail(409, "409: Você já solicitou este título")
        return msg("Solicitação de \"$name\" registrada")
    }

    fun tmdbSearch(q: String, type: String): Any {
        if (q.isEmpty()) throw Fail(400, "Informe o termo de busca")
        if (type !in listOf("movie", "tv")) throw Fail(400, "Tipo inválido: $type")
        return mapOf("results" to tmdb.filter { it.s("media_type") == type && it.s("name")!!.contains(q, true) })
    }

    fun catalogCheck(u: User, r: Req): Any {
        val ids = (r.json.get("tmdb_ids") as? JsonArray ?: throw Fail(400, "Campo obrigatório: tmdb_ids")).map { it.asInt }
        return ids.associate { id ->
            id.toString() to mapOf("available" to catalogue.any { it.i("tmdb_id") == id }, "upcoming" to (id in upcoming),
                "requested" to (id in u.requests))
        }
    }

    fun notificationsOf(u: User, page: Int): Any {
        if (page < 1) throw Fail(400, "Página inválida: $page")
        val size = BackendStub.NOTIFICATIONS_PAGE
        return mapOf("notifications" to notifications.drop((page - 1) * size).take(size).map { n ->
            n.deepCopy().apply { addProperty("status", if (n.i("id") in u.read) "lido" else "não lido") }
        })
    }

    fun markRead(u: User, id: Int): Any {
        if (notifications.none { it.i("id") == id }) throw Fail(404, "Notificação não encontrada")
        u.read += id
        return msg("Notificação marcada como lida")
    }

    fun fcmToken(r: Req) = r.form["fcm_token"]?.trim()?.takeIf { it.isNotEmpty() } ?: throw Fail(400, "Campo obrigatório: fcm_token")

    fun getProgress(u: User, video: Int) = mapOf("video_id" to video, "position_seconds" to (u.progress[video]?.first ?: 0))

    fun setProgress(u: User, r: Req): Any {
        val video = videoById(r.jsonInt("video_id")).i("id")!!
        val position = r.jsonInt("position_seconds")
        if (position < 0) throw Fail(400, "Posição inválida")
        clock = maxOf(now(), clock + 1) // strictly increasing, so the newest update sorts first
        val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
            .format(Instant.ofEpochMilli(clock))
        u.progress[video] = position to stamp
        return msg("Progresso salvo")
    }

    fun continueWatching(u: User) = u.progress.entries.sortedByDescending { it.value.second }.map { (videoId, p) ->
        val v = videoById(videoId)
        val post = mediaById(v.i("post_id")!!)
        val item = mutableMapOf<String, Any?>("post_id" to post.i("id"), "title" to post.s("title"), "image" to post.s("image"),
            "cover" to post.s("cover"), "vote_average" to post.get("vote_average"), "release_date" to post.s("release_date"),
            "position_seconds" to p.first, "last_video_id" to videoId, "updated_at" to p.second)
        val ep = v.i("episode_id")?.let { id -> episodes.first { it.i("id") == id } }
        if (ep == null) {
            val runtime = post.i("runtime")
            item += mapOf("type" to "movie", "content_type" to "movie", "content_id" to post.i("id"),
                "runtime" to runtime, "runtime_seconds" to runtime?.times(60))
        } else {
            val season = seasonById(ep.i("season_id")!!)
            val runtime = ep.s("runtime")?.toIntOrNull()
            item += mapOf("type" to "serie", "content_type" to "episode", "content_id" to ep.i("id"), "runtime" to runtime,
                "runtime_seconds" to runtime?.times(60), "serie_post_id" to post.i("id"), "season_id" to season.i("id"),
                "season_number" to season.i("sortable"), "episode_title" to ep.s("title"), "episode_number" to ep.i("title_number"))
        }
        item
    }

    fun sync(r: Req): Any {
        val since = r.query["since"]?.let { it.toLongOrNull() ?: throw Fail(400, "Parâmetro inválido: since") } ?: 0L
        fun deleted(type: String) = deletions.filter { it.s("type") == type && it.l("at") > since }.map { it.i("id") }
        return mapOf("server_time" to now(), "updated" to catalogue.filter { it.l("updated") > since }.map(::media),
            "episodes_updated" to episodes.filter { it.l("updated") > since }.map(::episode),
            "deleted_movies" to deleted("movie"), "deleted_series" to deleted("serie"), "deleted_episodes" to deleted("episode"))
    }
}
