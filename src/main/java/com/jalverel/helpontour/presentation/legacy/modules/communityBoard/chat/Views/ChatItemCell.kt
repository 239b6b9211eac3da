/*
 * Draws one chat message as a vertical stack: the author name, the body text with tappable link
 * spans, and a row holding a reply button and a more button. Styles from the configuration are
 * applied once, at construction. setupWithItem refills the author and text for each message bound
 * to the cell. Tap handlers are set separately, and each setter replaces the earlier handler.
 */
package com.jalverel.helpontour.presentation.legacy.modules.communityBoard.chat.Views

import android.content.Context
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup.LayoutParams.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.jalverel.helpontour.R
import com.jalverel.helpontour.core.extensions.hexToColor
import com.jalverel.helpontour.data.configuration.models.CommentsScreen
import com.jalverel.helpontour.presentation.legacy.models.ChatMessage

class ChatItemCell(context: Context, private val style: CommentsScreen.CommentItemStyle) : LinearLayout(context) {
    private val author = TextView(context).apply { applyLabel(style.usernameLabel) }
    private val text = TextView(context).apply {
        applyLabel(style.bodyLabel)
        setLinkTextColor(style.linkColor.hexToColor())
        // Without this movement method, the ClickableSpans set in setupWithItem would not receive
        // taps.
        movementMethod = LinkMovementMethod.getInstance()
    }
    private val reply = Button(context).apply { setText(R.string.chat_reply) }
    private val more = ImageButton(context).apply {
        setImageResource(R.drawable.ic_more)
        setColorFilter(style.iconColor.hexToColor())
        contentDescription = context.getString(R.string.chat_more)
    }
    /**
     * The handler is kept in a field rather than captured, so spans built before setOnLinkTap
     * still call the latest handler. While it is null, link taps do nothing.
     */
    private var onLinkTap: ((ChatMessage.ChatMessageUrlLegacy) -> Unit)? = null

    init {
        orientation = VERTICAL
        layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        // Padding is in raw pixels, so its physical size varies with screen density.
        setPadding(32, 16, 32, 16)
        addView(author)
        addView(text)
        // The inner layout keeps LinearLayout's default horizontal orientation, which puts the
        // reply and more buttons side by side.
        addView(LinearLayout(context).apply {
            addView(reply)
            addView(more)
        })
    }

    fun setupWithItem(message: ChatMessage) {
        author.text = message.author.name
        // Each span runs from start up to start + length, exclusive. A url with start 6 and length
        // 5 makes characters 6 to 10 tappable. A range past the end of the text makes setSpan
        // throw.
        text.text = SpannableString(message.text).apply {
            message.urls.forEach { url ->
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onLinkTap?.invoke(url)
                    }
                }, url.start, url.start + url.length, 0)
            }
        }
    }

    fun setOnLinkTap(action: (ChatMessage.ChatMessageUrlLegacy) -> Unit) {
        onLinkTap = action
    }

    fun setOnAutorTap(action: () -> Unit) = author.setOnClickListener { action() }

    fun setOnReplyButtonTap(action: () -> Unit) = reply.setOnClickListener { action() }

    fun setOnMoreButtonTap(action: () -> Unit) = more.setOnClickListener { action() }
}
