package com.jalverel.helpontour.domain.websocket

import com.vinted.actioncable.client.kotlin.ActionCable
import com.vinted.actioncable.client.kotlin.Channel
import com.vinted.actioncable.client.kotlin.Consumer
import com.vinted.actioncable.client.kotlin.Subscription
import java.net.URI

class ActionCableManager(uri: URI) {
    val consumer: Consumer = ActionCable.createConsumer(uri)

    fun createMessagesSubscriptionLegacy(chatId: Int): Subscription {
        consumer.connect()
        return consumer.subscriptions.create(Channel("MessagesChannel", mapOf("chat_id" to chatId)))
    }
}
