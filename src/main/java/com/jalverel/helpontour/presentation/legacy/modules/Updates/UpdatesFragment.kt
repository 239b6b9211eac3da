/*
 * Lists posts from UpdatesViewModel in a RecyclerView with an error label, and opens a post when
 * it is tapped. A livestream post opens the livestream screen; every other post opens the comments
 * screen. The observers are tied to the view lifecycle, and load is called on each view creation.
 */
package com.jalverel.helpontour.presentation.legacy.modules.Updates

import android.os.Bundle
import android.view.*
import android.widget.*
import androidx.core.view.isVisible
import androidx.fragment.app.*
import androidx.recyclerview.widget.*
import com.bumptech.glide.Glide
import com.jalverel.helpontour.R
import com.jalverel.helpontour.MainActivity
import com.jalverel.helpontour.presentation.features.main.comments.CommentsFragment
import com.jalverel.helpontour.presentation.legacy.models.PostUIModel
import com.jalverel.helpontour.presentation.legacy.modules.Updates.viewModel.UpdatesViewModel
import com.jalverel.helpontour.presentation.legacy.modules.livestream.LivestreamFragment

class UpdatesFragment : Fragment(R.layout.fragment_updates) {
    private val viewModel: UpdatesViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = PostsAdapter { post ->
            (activity as MainActivity).open(
                if (post.isLivestream) LivestreamFragment.newInstance(post.id) else CommentsFragment.newInstance(post.id)
            )
        }
        view.requireViewById<RecyclerView>(R.id.posts).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // The label is hidden whenever the error value is null, so clearing the error also hides
        // it.
        val error = view.requireViewById<TextView>(R.id.error)
        viewModel.posts.observe(viewLifecycleOwner) { adapter.posts = it }
        viewModel.error.observe(viewLifecycleOwner) {
            error.text = it
            error.isVisible = it != null
        }
        viewModel.load()
    }
}

private class PostsAdapter(private val onClick: (PostUIModel) -> Unit) : RecyclerView.Adapter<PostsAdapter.Holder>() {
    /**
     * Each new list redraws every row through notifyDataSetChanged.
     */
    var posts: List<PostUIModel> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = posts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_post, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val post = posts[position]
        with(holder.itemView) {
            requireViewById<TextView>(R.id.author).text = post.authorName
            requireViewById<TextView>(R.id.date).text = post.date
            requireViewById<TextView>(R.id.text).text = post.info
            // The comment count text is passed into the post_comments string as a format argument.
            requireViewById<TextView>(R.id.comments).text = context.getString(R.string.post_comments, post.commentsCount)
            val image = requireViewById<ImageView>(R.id.image)
            // Only the first media image is loaded. With no media, the image view is hidden.
            image.isVisible = post.media.isNotEmpty()
            post.media.firstOrNull()?.let { Glide.with(this).load(it.imageUrl).into(image) }
            // Each bind sets a new listener for this row's post, so a recycled view opens the
            // right post.
            setOnClickListener { onClick(post) }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
