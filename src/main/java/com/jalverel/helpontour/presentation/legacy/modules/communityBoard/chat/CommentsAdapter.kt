/*
 * Feeds a RecyclerView of comments with three row kinds: one comment cell per ChatMessage, a
 * trailing loading cell, or a single "No comments yet" cell that replaces everything when
 * displayNoItems is set. getItemCount and getItemViewType both derive the layout from items,
 * displayNoItems and displayLoadingCell. onBindViewHolder wires each comment cell's taps to the
 * nullable callback properties, which the owner assigns.
 */
package com.jalverel.helpontour.presentation.legacy.modules.communityBoard.chat

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalverel.helpontour.core.extensions.hexToColor
import com.jalverel.helpontour.data.configuration.models.CommentsScreen
import com.jalverel.helpontour.presentation.legacy.components.LoadingCell
import com.jalverel.helpontour.presentation.legacy.models.ChatMessage
import com.jalverel.helpontour.presentation.legacy.modules.communityBoard.chat.Views.ChatItemCell
import com.jalverel.helpontour.presentation.legacy.modules.communityBoard.chat.Views.ChatSimpleTextCell

class CommentsAdapter(
    private val cellBuilder: ChatMessageCellBuilder,
    private val config: CommentsScreen
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Assigning items or the display flags does not notify the RecyclerView, so the owner must
     * call the adapter's notify methods after changing them.
     */
    var items: List<ChatMessage> = emptyList()
    var displayNoItems: Boolean = false
    var displayLoadingCell = true

    var onLinkPressed: ((ChatMessage.ChatMessageUrlLegacy) -> Unit)? = null
    var onUsernamePressed: ((username: String, userAuthorUrl: String) -> Unit)? = null

    var onReplyPressed: ((position: Int) -> Unit)? = null
    var onMoreButtonTap: ((messageId: Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            COMMENT_CELL_TYPE -> {
                CommentViewHolder(cellBuilder.createCell(parent.context))
            }

            LOADING_CELL_TYPE -> {
                LoadingViewHolder(LoadingCell(
                    parent.context,
                    config.commentItem.bodyLabel.color.hexToColor()
                ))
            }

            NO_ITEMS_CELL_TYPE -> {
                NoItemsViewHolder(ChatSimpleTextCell(parent.context))
            }

            else -> {
                CommentViewHolder(cellBuilder.createCell(parent.context))
            }
        }
    }

    override fun getItemCount(): Int {
        // With 5 items and the loading cell on, the count is 6 and position 5 is the loading row.
        // With displayNoItems set, the count is 1 whatever items holds.
        return if (displayNoItems.not()) {
            (if (displayLoadingCell) 1 else 0) + items.size
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder is CommentViewHolder -> {
                // Indexing by position works because comment rows occupy positions 0 through
                // items.size - 1, ahead of the loading row.
                val message = items[position]
                holder.cell.setupWithItem(message)
                // Listeners are replaced on every bind, so a recycled cell reports the message it
                // now shows, not the one it held before.
                with(holder.cell) {
                    setOnLinkTap { onLinkPressed?.invoke(it) }
                    setOnAutorTap {
                        onUsernamePressed?.invoke(
                            message.author.name,
                            message.author.authorUrl
                        )
                    }
                    // The position passed on is the one captured when this row was bound.
                    setOnReplyButtonTap { onReplyPressed?.invoke(position) }

                    setOnMoreButtonTap {
                        onMoreButtonTap?.invoke(message.id)
                    }
                }
            }
            holder is NoItemsViewHolder -> {
                holder.cell.setText(
                    "No comments yet",
                    config.infoLabel
                )
            }
            else -> Unit
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (displayNoItems) {
            NO_ITEMS_CELL_TYPE
        } else {
            // The row right after the last item is the loading cell
            if (position == items.size) {
                LOADING_CELL_TYPE
            } else {
                COMMENT_CELL_TYPE
            }
        }
    }

    /**
     * Because it reuses getItemViewType, this is true only at position items.size and never while
     * displayNoItems is set.
     */
    fun isLoadingCell(position: Int): Boolean = getItemViewType(position) == LOADING_CELL_TYPE

    companion object {
        private const val COMMENT_CELL_TYPE = 0
        private const val LOADING_CELL_TYPE = 1
        private const val NO_ITEMS_CELL_TYPE = 2
    }

    class CommentViewHolder(val cell: ChatItemCell) : RecyclerView.ViewHolder(cell)
    class LoadingViewHolder(val cell: LoadingCell) : RecyclerView.ViewHolder(cell)
    class NoItemsViewHolder(val cell: ChatSimpleTextCell) : RecyclerView.ViewHolder(cell)
}
