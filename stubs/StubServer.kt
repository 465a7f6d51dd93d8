// A stand-in for the app's backend server: a small working in-memory replacement for runs and tests.
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.HttpStatusCode.Companion as Status
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.isMultipart
import io.ktor.server.request.receiveMultipart
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.routing
import io.ktor.utils.io.readBuffer
import kotlinx.coroutines.runBlocking
import kotlinx.io.readByteArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import live.urfu.frontend.data.DTOs.AuthResponse
import live.urfu.frontend.data.DTOs.CommentDto
import live.urfu.frontend.data.DTOs.DefaultResponse
import live.urfu.frontend.data.DTOs.LoginRequest
import live.urfu.frontend.data.DTOs.NotificationDto
import live.urfu.frontend.data.DTOs.PostCreateRequest
import live.urfu.frontend.data.DTOs.PostDto
import live.urfu.frontend.data.DTOs.RefreshResponse
import live.urfu.frontend.data.DTOs.RegisterRequest
import live.urfu.frontend.data.DTOs.TagDto
import live.urfu.frontend.data.DTOs.UserDto
import live.urfu.frontend.data.model.Tag
import java.time.Instant
import java.util.UUID

class StubServer(val authors: Set<String> = emptySet(), val tags: List<String> = emptyList()) {
    var accessTokenTtlMillis: Long = 15 * 60_000L

    private class U(val id: Long, var name: String, val email: String, val password: String, val role: String) {
        var description = ""
        var avatar: String? = null
        var background: String? = null
        val followers = mutableSetOf<Long>()
    }

    private class P(val id: Long, val title: String, val text: String, val author: U, val tags: List<Tag>) {
        val likes = mutableSetOf<Long>()
        val comments = mutableListOf<Triple<Long, String, U>>()
    }

    private class Fail(val status: HttpStatusCode, message: String) : Exception(message)

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val lock = Any()
    private val users = mutableListOf<U>()
    private val tagList = tags.mapIndexed { i, name -> Tag(i + 1L, name) }.toMutableList()
    private val posts = mutableListOf<P>()
    private val notes = mutableListOf<Pair<Long, NotificationDto>>()
    private val files = mutableListOf<ByteArray>()
    private val access = mutableMapOf<String, Pair<U, Long>>()
    private val refresh = mutableMapOf<String, U>()
    private var commentSeq = 0L
    private var server: EmbeddedServer<*, *>? = null

    fun start(port: Int = 0): Int {
        val s = embeddedServer(CIO, port = port, host = "127.0.0.1") { routing { routes() } }.start(wait = false)
        server = s
        return runBlocking { s.engine.resolvedConnectors().first().port }
    }

    fun stop() {
        server?.stop(100, 1000)
        server = null
    }

    fun expireAccessTokens() = synchronized(lock) { access.replaceAll { _, v -> v.first to 0L } }

    private fun Route.routes() {
        post("/auth/register") {
            reply { body ->
                val r = json.decodeFromString<RegisterRequest>(body)
                if (r.username.isBlank() || r.email.isBlank() || r.password.isBlank()) bad("Заполните все поля")
                if (users.any { it.name.equals(r.username, true) || it.email.equals(r.email, true) })
                    throw Fail(Status.Conflict, "Пользователь уже существует")
                val u = U(users.size + 1L, r.username, r.email, r.password, if (r.username in authors) "AUTHOR" else "USER")
                users += u
                j(tokens(u))
            }
        }
        post("/auth/login") {
            reply { body ->
                val r = json.decodeFromString<LoginRequest>(body)
                val u = users.firstOrNull {
                    (it.email.equals(r.login, true) || it.name.equals(r.login, true)) && it.password == r.password
                } ?: throw Fail(Status.Forbidden, "Неверный логин или пароль")
                j(tokens(u))
            }
        }
        post("/auth/refresh") {
            reply {
                val u = refresh[call.request.headers["X-Refresh-token"]]
                    ?: throw Fail(Status.Unauthorized, "Неверный токен обновления")
                j(RefreshResponse(newAccess(u)))
            }
        }
        get("/users/me") { reply { val me = me(); j(dto(me, me)) } }
        get("/users/{id}") { reply { j(dto(findUser(), me())) } }
        get("/users/{id}/posts") {
            reply { val me = me(); val u = findUser(); j(posts.filter { it.author == u }.asReversed().map { dto(it, me) }) }
        }
        post("/users/{id}/subscribe") {
            reply {
                val me = me()
                val u = findUser()
                if (u == me) bad("Нельзя подписаться на себя")
                if (u.followers.add(me.id)) notify(u, "${me.name} подписался на вас")
                j(DefaultResponse("Вы подписались на ${u.name}"))
            }
        }
        delete("/users/{id}/subscribe") {
            reply { val me = me(); val u = findUser(); u.followers -= me.id; j(DefaultResponse("Вы отписались от ${u.name}")) }
        }
        put("/users/me/username") {
            reply { body ->
                val me = me()
                val name = field(body, "username")
                if (users.any { it != me && it.name.equals(name, true) }) throw Fail(Status.Conflict, "Имя уже занято")
                me.name = name
                j(dto(me, me))
            }
        }
        put("/users/me/description") {
            reply { body -> val me = me(); me.description = field(body, "description", true); j(dto(me, me)) }
        }
        post("/users/me/avatar") { upload { u, url -> u.avatar = url } }
        post("/users/me/background") { upload { u, url -> u.background = url } }
        get("/files/{n}") {
            val bytes = synchronized(lock) { call.parameters["n"]?.toIntOrNull()?.let { files.getOrNull(it - 1) } }
            if (bytes == null) reply { throw Fail(Status.NotFound, "Файл не найден") }
            else call.respondBytes(bytes, ContentType.Application.OctetStream)
        }
        get("/tags") { reply { me(); j(tagList.toList()) } }
        post("/posts") {
            reply { body ->
                val me = me()
                if (me.role == "USER") throw Fail(Status.Forbidden, "Публиковать посты могут только авторы")
                val r = json.decodeFromString<PostCreateRequest>(body)
                if (r.title.isBlank() || r.text.isBlank()) bad("Заполните заголовок и текст")
                val names = r.tags.map { it.trim() }.filter { it.isNotEmpty() }.distinctBy { it.lowercase() }
                val postTags = names.map { n ->
                    tagList.firstOrNull { it.name.equals(n, true) } ?: Tag(tagList.size + 1L, n).also { tagList += it }
                }
                val p = P(posts.size + 1L, r.title, r.text, me, postTags)
                posts += p
                j(dto(p, me))
            }
        }
        get("/posts") {
            reply {
                val me = me()
                val q = call.request.queryParameters
                val tag = q["tag"]?.trim().orEmpty()
                val found = posts.asReversed().filter { p -> tag.isEmpty() || p.tags.any { it.name.equals(tag, true) } }
                val window = found.drop(q["offset"]?.toIntOrNull() ?: 0).take(q["limit"]?.toIntOrNull() ?: Int.MAX_VALUE)
                j(window.map { dto(it, me) })
            }
        }
        get("/posts/recommended") {
            reply {
                val me = me()
                val q = call.request.queryParameters
                val cats = q["categories"].orEmpty().split(',').map { it.trim().lowercase() }.filter { it.isNotEmpty() }
                val size = q["size"]?.toIntOrNull() ?: 10
                val page = q["page"]?.toIntOrNull() ?: 0
                val found = posts.asReversed().filter { p -> cats.isEmpty() || p.tags.any { it.name.lowercase() in cats } }
                j(found.drop(page * size).take(size).map { dto(it, me) })
            }
        }
        get("/posts/{id}") { reply { val me = me(); j(dto(findPost(), me)) } }
        post("/posts/{id}/like") {
            reply {
                val me = me()
                val p = findPost()
                if (p.likes.add(me.id) && p.author != me) notify(p.author, "${me.name} оценил ваш пост «${p.title}»")
                j(DefaultResponse("Лайк поставлен"))
            }
        }
        delete("/posts/{id}/dislike") {
            reply { val me = me(); findPost().likes -= me.id; j(DefaultResponse("Лайк убран")) }
        }
        post("/posts/{id}/comments") {
            reply { body ->
                val me = me()
                val p = findPost()
                p.comments += Triple(++commentSeq, field(body, "text"), me)
                if (p.author != me) notify(p.author, "${me.name} прокомментировал ваш пост «${p.title}»")
                j(dto(p, me))
            }
        }
        get("/notifications") {
            reply { val me = me(); j(notes.filter { it.first == me.id }.map { it.second }.asReversed()) }
        }
    }

    // Runs block under the lock with the request's text; answers its JSON or the error thrown.
    private suspend fun RoutingContext.reply(block: RoutingContext.(String) -> String) {
        val (status, text) = try {
            val body = if (call.request.isMultipart()) "" else call.receiveText()
            Status.OK to synchronized(lock) { block(body) }
        } catch (e: Fail) {
            e.status to j(DefaultResponse(e.message.orEmpty()))
        } catch (e: IllegalArgumentException) { // also bad JSON
            Status.BadRequest to j(DefaultResponse("Неверный запрос"))
        }
        call.respondText(text, ContentType.Application.Json, status)
    }

    private suspend fun RoutingContext.upload(set: (U, String) -> Unit) {
        var bytes: ByteArray? = null
        if (call.request.isMultipart()) call.receiveMultipart(formFieldLimit = 32L shl 20).forEachPart { part ->
            if (part.name == "file") when (part) {
                is PartData.FileItem -> bytes = part.provider().readBuffer().readByteArray()
                is PartData.FormItem -> bytes = part.value.toByteArray()
                else -> {}
            }
            part.release()
        }
        reply {
            val me = me()
            files += bytes ?: bad("Нет файла")
            set(me, "/files/${files.size}")
            j(dto(me, me))
        }
    }

    private inline fun <reified T> j(value: T) = json.encodeToString(value)

    private fun bad(message: String): Nothing = throw Fail(Status.BadRequest, message)

    private fun field(body: String, name: String, blankOk: Boolean = false): String {
        val value = json.parseToJsonElement(body).jsonObject[name]?.jsonPrimitive?.content ?: bad("Нет поля $name")
        if (!blankOk && value.isBlank()) bad("Поле $name пустое")
        return value
    }

    private fun newAccess(u: U) = UUID.randomUUID().toString().also {
        access[it] = u to System.currentTimeMillis() + accessTokenTtlMillis
    }

    private fun tokens(u: U) = AuthResponse(newAccess(u), UUID.randomUUID().toString().also { refresh[it] = u })

    private fun RoutingContext.me(): U {
        val (u, until) = access[call.request.headers["Authorization"]?.removePrefix("Bearer ")?.trim()]
            ?: throw Fail(Status.Unauthorized, "Пользователь не авторизован")
        if (System.currentTimeMillis() >= until) throw Fail(Status.Unauthorized, "Токен истёк")
        return u
    }

    private fun RoutingContext.findUser() = call.parameters["id"]?.toLongOrNull()?.let { id -> users.firstOrNull { it.id == id } }
        ?: throw Fail(Status.NotFound, "Пользователь не найден")

    private fun RoutingContext.findPost() = call.parameters["id"]?.toLongOrNull()?.let { id -> posts.firstOrNull { it.id == id } }
        ?: throw Fail(Status.NotFound, "Пост не найден")

    private fun notify(to: U, text: String) {
        notes += to.id to NotificationDto(notes.size + 1L, text, Instant.now().toString())
    }

    private fun dto(u: U, viewer: U) = UserDto(
        u.id, u.name, u.email, u.description, u.avatar, u.background, u.role, u.followers.size, viewer.id in u.followers,
    )

    private fun dto(p: P, viewer: U) = PostDto(
        p.id, p.title, p.text, dto(p.author, viewer), p.tags.map { TagDto(it.id, it.name) },
        p.likes.size, viewer.id in p.likes, p.comments.map { (id, text, u) -> CommentDto(id, text, dto(u, viewer)) },
    )
}

fun main(args: Array<String>) {
    fun option(name: String) = args.firstOrNull { it.startsWith("--$name=") }?.substringAfter('=')
    fun list(name: String) = option(name)?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
    val port = StubServer(list("authors").toSet(), list("tags")).start(option("port")?.toInt() ?: 8080)
    println("Stub server at http://127.0.0.1:$port")
    Thread.currentThread().join()
}
