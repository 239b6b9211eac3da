/*
 * Helpers for the legacy chat screens. One sets up the messages list: link and username taps open
 * the URL, and paging starts when the loading cell comes into view. Others redraw the list after a
 * change and connect an EditText to input callbacks. bindMessages needs a root view that contains
 * R.id.messages.
 */
package com.jalverel.helpontour.presentation.legacy.modules.comments

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.*
import com.jalverel.helpontour.App
import com.jalverel.helpontour.R
import com.jalverel.helpontour.presentation.legacy.modules.communityBoard.chat.*

/** The chat and livestream messages: newest at the bottom; the loading cell shown loads the next page. */
fun Fragment.bindMessages(root: View, loadNextPage: () -> Unit): CommentsAdapter {
    val config = App.configuration.commentsScreen
    val adapter = CommentsAdapter(ChatMessageCellBuilder(config), config)
    adapter.onLinkPressed = { openUrl(it.url) }
    adapter.onUsernamePressed = { _, url -> openUrl(url) }
    root.requireViewById<RecyclerView>(R.id.messages).apply {
        // Reverse layout puts position 0, the newest message, at the bottom.
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        this.adapter = adapter
        addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // Paging fires each time the loading cell attaches, so scrolling it back into view
                // asks for the next page again.
                if (adapter.isLoadingCell(getChildAdapterPosition(view))) loadNextPage()
            }

            override fun onChildViewDetachedFromWindow(view: View) = Unit
        })
    }
    return adapter
}

/**
 * Applies the changes, then redraws the whole list at once.
 */
fun CommentsAdapter.update(change: CommentsAdapter.() -> Unit) {
    change()
    notifyDataSetChanged()
}

/**
 * Hands the URL to whatever activity handles ACTION_VIEW.
 */
fun Fragment.openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

/** Hands each edit to [onChanged]; gives back replaceInputValue (a null range replaces all). */
fun EditText.bindInput(onChanged: (text: String, selStart: Int, selEnd: Int) -> Unit): (String, IntRange?) -> Unit {
    doAfterTextChanged { onChanged(it.toString(), selectionStart, selectionEnd) }
    // With a range, the text from first to last inclusive is replaced and the cursor goes after
    // the new text. Example: range 3..5 with "anna" replaces three characters and puts the cursor
    // at 7. The edit also triggers onChanged again.
    return { new, range ->
        if (range == null) {
            setText(new)
        } else {
            text.replace(range.first, range.last + 1, new)
            setSelection(range.first + new.length)
        }
    }
}
