// Stand-in for the ActionCable client, which no registry serves: the members the app calls, over
// OkHttp's WebSocket; callbacks run on OkHttp's thread.
package com.vinted.actioncable.client.kotlin

import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.*
import okhttp3.*

object ActionCable {
    fun createConsumer(uri: URI) = Consumer(uri)
}

class Channel(val channel: String, val params: Map<String, Any> = emptyMap()) {
    val identifier: String = JsonObject(
        mapOf("channel" to JsonPrimitive(channel)) +
            params.mapValues { (_, value) -> if (value is Number) JsonPrimitive(value) else JsonPrimitive(value.toString()) }
    ).toString()
}

class Subscription internal constructor(val channel: Channel) {
    val identifier: String get() = channel.identifier
    var onReceived: ((data: JsonElement?) -> Unit)? = null
}

class Subscriptions internal constructor(private val consumer: Consumer) {
    internal val all = CopyOnWriteArrayList<Subscription>()

    fun create(channel: Channel): Subscription = Subscription(channel).also {
        all += it
        consumer.command("subscribe", it)
    }

    fun remove(subscription: Subscription) {
        if (all.remove(subscription)) consumer.command("unsubscribe", subscription)
    }
}

class Consumer internal constructor(private val uri: URI) {
    val subscriptions = Subscriptions(this)
    private val client = OkHttpClient()
    private var socket: WebSocket? = null
    @Volatile private var welcomed = false

    @Synchronized
    fun connect() {
        if (socket != null) return
        socket = client.newWebSocket(Request.Builder().url(uri.toString()).build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) = receive(Json.parseToJsonElement(text).jsonObject)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = closed()

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
                closed()
            }
        })
    }

    @Synchronized
    private fun closed() {
        socket = null
        welcomed = false
    }

    internal fun command(command: String, subscription: Subscription) {
        if (welcomed) {
            socket?.send(JsonObject(mapOf("command" to JsonPrimitive(command), "identifier" to JsonPrimitive(subscription.identifier))).toString())
        }
    }

    private fun receive(message: JsonObject) {
        val subscription = message["identifier"]?.jsonPrimitive?.content
            ?.let { id -> subscriptions.all.firstOrNull { it.identifier == id } }
        when (message["type"]?.jsonPrimitive?.content) {
            "welcome" -> {
                welcomed = true
                subscriptions.all.forEach { command("subscribe", it) }
            }
            null -> subscription?.onReceived?.invoke(message["message"])
        }
    }
}
