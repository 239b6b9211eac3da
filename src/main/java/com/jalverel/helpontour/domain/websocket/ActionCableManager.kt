/*
 * Holds one ActionCable consumer for the server's cable address and opens chat subscriptions on
 * it. Every subscription call connects the consumer first, then subscribes to MessagesChannel with
 * chat_id as the parameter.
 */
package com.jalverel.helpontour.domain.websocket

import com.vinted.actioncable.client.kotlin.*
import java.net.URI

class ActionCableManager(uri: URI) {
    val consumer: Consumer = ActionCable.createConsumer(uri)

    fun createMessagesSubscriptionLegacy(chatId: Int): Subscription {
        consumer.connect()
        return consumer.subscriptions.create(Channel("MessagesChannel", mapOf("chat_id" to chatId)))
    }
}
