// Stand-in for the app's server: an in-memory server on OkHttp's MockWebServer, listening where the
// app's server_url setting points, that answers every request the app makes from its own data (which
// requests change) and upgrades /cable to a WebSocket that speaks ActionCable to the app's client.
package com.jalverel.helpontour.host

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.jalverel.helpontour.R
import com.jalverel.helpontour.core.extensions.json
import com.jalverel.helpontour.data.models.*
import com.jalverel.helpontour.data.post.CommentsPage
import com.jalverel.helpontour.domain.achievement.Achievement
import com.jalverel.helpontour.domain.comment.*
import com.jalverel.helpontour.domain.comment.CommentItem.*
import com.jalverel.helpontour.domain.core.models.Author
import java.util.concurrent.*
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.*
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.*
import okhttp3.mockwebserver.*
import okhttp3.mockwebserver.Dispatcher
import okio.Buffer
import org.junit.rules.ExternalResource

class ServerStandIn : ExternalResource() {
    private val server = MockWebServer()
    private var nextId = 1000
    val url = ApplicationProvider.getApplicationContext<Context>().getString(R.string.server_url)
    private val users = listOf(user(1, "Alex"), user(2, "Jordan"), user(3, "Joanna"), user(4, "Sam"))
    var posts = listOf(
        PostDTO(
            1, comment = "Tour dates are out! Tickets: ${url}tickets", authorDTO = users[1], chat = ChatDTO(11, "chats/11/messages", "usernames", 3),
            publishedAt = "2026-12-01T10:00:00Z", media = listOf(PostMediaDTO("${url}images/1.png", imageWidth = 800, imageHeight = 600)),
            urlsInComment = listOf(PostCommentUrlDTO("${url}tickets", 29, url.length + 7))
        ),
        PostDTO(2, isLocked = true, lockedImageUrl = "${url}images/locked.png", comment = "Backstage photos for members",
            authorDTO = users[1], publishedAt = "2026-11-28T18:30:00Z", media = listOf(PostMediaDTO("${url}images/2.png"))),
        PostDTO(3, isLivestream = true, comment = "Live from the soundcheck", authorDTO = users[1], publishedAt = "2026-11-20T20:00:00Z")
    )
    /** Post id to comments (newest first); comment id to replies (oldest first); chat id to messages (newest first). */
    val comments = mutableMapOf(1 to mutableListOf(
        comment(103, 3, "Saw them in Lisbon, amazing"), comment(102, 1, "Can't wait!"), comment(101, 2, "Who's coming to Berlin?", Like(2))
    ))
    val replies = mutableMapOf(101 to (1..3).map { reply(200 + it, 4, "Me! #$it") }.toMutableList(),
        103 to (1..5).map { reply(210 + it, 2, "Same here #$it") }.toMutableList())
    /** Comments that come with their latest reply. */
    private val previewed = setOf(103)
    val messages = mutableMapOf(1 to mutableListOf(message(1, "Glad to be here"), message(2, "Welcome to the community!")),
        7 to mutableListOf(message(3, "Hello from the front row")))
    val blocked = mutableSetOf<Int>()
    val reported = mutableListOf<String>()
    /** "METHOD path" prefixes answered with an error. */
    val failing = mutableSetOf<String>()
    var delayMs = 0L
    var viewers = 42
    private val subscribers = CopyOnWriteArrayList<Pair<WebSocket, String>>()

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(this@ServerStandIn) { answer(request) }
                .setHeadersDelay(delayMs, TimeUnit.MILLISECONDS)
        }
        server.start(url.toHttpUrl().port)
    }

    override fun after() = server.shutdown()

    private fun user(id: Int, name: String) = AuthorDTO(id, name, "${url}images/u$id.png", publicProfileUrl = "${url}u/$id")

    private fun author(id: Int) = users[id - 1].let { Author(it.id, it.username!!, it.avatarUrl, publicProfileUrl = it.publicProfileUrl) }

    private fun comment(id: Int, by: Int, text: String, like: Like = Like()) =
        Comment(id, author(by), CommentBody(text), "2026-12-0${id % 9}T12:00:00Z", like)

    private fun reply(id: Int, by: Int, text: String) = Reply(id, author(by), CommentBody(text), "2026-12-09T12:00:00Z")

    private fun message(by: Int, text: String, replyTo: Int? = null) = ChatMessageDTO(nextId++, users[by - 1], text, replyTo = replyTo)

    /** Adds a message to a chat and sends it to the chat's ActionCable subscribers. */
    @Synchronized
    fun postMessage(chatId: Int, by: Int, text: String, replyTo: Int? = null) = message(by, text, replyTo).also { message ->
        messages.getOrPut(chatId) { mutableListOf() }.add(0, message)
        subscribers.filter { chatId(it.second) == chatId }
            .forEach { (socket, id) -> socket.send("""{"identifier":${JsonPrimitive(id)},"message":${json.encodeToString(message)}}""") }
    }

    fun subscribers(chatId: Int) = subscribers.count { chatId(it.second) == chatId }

    private fun chatId(identifier: String) = json.parseToJsonElement(identifier).jsonObject["chat_id"]!!.jsonPrimitive.int

    private fun visibleReplies(commentId: Int) = replies[commentId].orEmpty().filter { it.author.id !in blocked }

    private fun Comment.served(): Comment {
        val all = visibleReplies(id)
        val window = if (id in previewed && all.isNotEmpty()) RepliesInfo(all.size - 1, all.takeLast(1), 0) else RepliesInfo(0, emptyList(), all.size)
        return copy(totalRepliesCounter = all.size, repliesInfo = window)
    }

    private fun like(id: Int, liked: Boolean): Like {
        val change = { like: Like -> Like(like.likesCount + if (liked == like.likedByMe) 0 else if (liked) 1 else -1, liked) }
        comments.values.forEach { list -> list.replaceAll { if (it.id == id) it.copy(like = change(it.like)) else it } }
        replies.values.forEach { list -> list.replaceAll { if (it.id == id) it.copy(like = change(it.like)) else it } }
        return (comments.values.flatten() + replies.values.flatten()).first { it.id == id }.like
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.pathSegments.joinToString("/")
        if (failing.any { "${request.method} $path".startsWith(it) }) return MockResponse().setResponseCode(500)
        val ids = url.pathSegments.mapNotNull { it.toIntOrNull() }
        val body by lazy { json.parseToJsonElement(request.body.readUtf8()).jsonObject }
        val text by lazy { body["text"]!!.jsonPrimitive.content }
        val page = url.queryParameter("page")?.toInt() ?: 1
        return when (request.method + " " + url.pathSegments.joinToString("/") { if (it.toIntOrNull() == null) it else "#" }) {
            "GET cable" -> MockResponse().withWebSocketUpgrade(cable)
            "GET users/me" -> ok(users[0])
            "GET users/me/achievements" -> ok(listOf(Achievement(1, "First show", "${this.url}images/a1.png"), Achievement(2, "Ten shows", "${this.url}images/a2.png")))
            "GET usernames" -> ok(users.map { it.username!! }.filter { name ->
                url.queryParameter("term").orEmpty().let { it.isNotEmpty() && name.startsWith(it, ignoreCase = true) }
            })
            "POST users/#/block" -> ack { blocked += ids[0] }
            "POST users/#/report" -> ack { reported += "user ${ids[0]}" }
            "GET posts" -> ok(posts)
            "GET posts/#" -> ok(posts.first { it.id == ids[0] })
            "GET posts/#/comments" -> {
                val visible = comments[ids[0]].orEmpty().filter { it.author.id !in blocked }
                ok(CommentsPage(visible.drop((page - 1) * 10).take(10).map { it.served() }, (page + 1).takeIf { visible.size > page * 10 }))
            }
            "POST posts/#/comments" -> ok(comment(nextId++, 1, text).also { comments.getOrPut(ids[0]) { mutableListOf() }.add(0, it) })
            "GET comments/#/replies" -> {
                val all = visibleReplies(ids[0])
                val after = url.queryParameter("after")?.let { id -> all.indexOfFirst { it.id == id.toInt() } + 1 }
                val before = url.queryParameter("before")?.let { id -> all.indexOfFirst { it.id == id.toInt() } }
                val from = before?.minus(2)?.coerceAtLeast(0) ?: after ?: 0
                val to = before ?: minOf(from + 2, all.size)
                ok(RepliesInfo(from, all.subList(from, to), all.size - to))
            }
            "POST comments/#/replies" -> ok(reply(nextId++, 1, text).also { replies.getOrPut(ids[0]) { mutableListOf() }.add(it) })
            "DELETE comments/#" -> ack { (comments.values + replies.values).forEach { list -> list.removeAll { it.id == ids[0] } } }
            "POST comments/#/report" -> ack { reported += "comment ${ids[0]}" }
            "POST comments/#/like" -> ok(like(ids[0], true))
            "DELETE comments/#/like" -> ok(like(ids[0], false))
            "GET posts/#/livestream" -> ok(LivestreamDTO(7, "${this.url}live/7.m3u8", ChatDTO(7, "chats/7/messages", "usernames")))
            "GET livestreams/#/stats" -> ok(LivestreamStatsDTO(viewers))
            "GET community" -> ok(ChatDTO(1, "chats/1/messages", "usernames"))
            "GET chats/#/messages" -> {
                val visible = messages[ids[0]].orEmpty().filter { it.authorDTO!!.id !in blocked }
                ok(ChatMessagesPageDTO(visible.drop((page - 1) * 20).take(20), "chats/${ids[0]}/messages?page=${page + 1}".takeIf { visible.size > page * 20 }))
            }
            "POST chats/#/messages" -> ok(postMessage(ids[0], 1, text, body["reply_to"]?.jsonPrimitive?.intOrNull))
            "POST chats/#/messages/#/report" -> ack { reported += "message ${ids[1]}" }
            "DELETE chats/#/messages/#" -> ack { messages[ids[0]]?.removeAll { it.id == ids[1] } }
            else -> if (path.startsWith("images/")) image() else MockResponse().setResponseCode(404)
        }
    }

    private fun ack(change: () -> Unit) = ok(change())

    private inline fun <reified T> ok(value: T) = MockResponse().setHeader("Content-Type", "application/json").setBody(json.encodeToString(value))

    private fun image() = MockResponse().setHeader("Content-Type", "image/png")
        .setBody(Buffer().readFrom(javaClass.getResourceAsStream("/stand-in.png")!!))

    private val cable = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            webSocket.send("""{"type":"welcome"}""")
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val command = json.parseToJsonElement(text).jsonObject
            val id = command["identifier"]!!.jsonPrimitive.content
            if (command["command"]!!.jsonPrimitive.content == "subscribe") {
                subscribers += webSocket to id
                webSocket.send("""{"identifier":${JsonPrimitive(id)},"type":"confirm_subscription"}""")
            } else {
                subscribers.remove(webSocket to id)
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            subscribers.removeAll { it.first == webSocket }
            webSocket.close(code, null)
        }
    }
}
