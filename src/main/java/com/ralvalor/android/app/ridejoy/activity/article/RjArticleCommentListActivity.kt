/*
 * Shows the comments of one article in a pull-to-refresh list that loads 20 comments at a time
 * from RideJoyApi, and lets a logged-in user post comments and replies. onCreate reads the Article
 * from the intent and wires refresh and load-more to refreshComments and loadMoreComments. Both of
 * those go through loadComments, which fills ListAdapter and turns load-more on or off by the page
 * size. The shared page and loading fields keep one request in flight at a time. Posting goes
 * through CommentInputDialog, whose callback edits the adapter in place; the full reply list opens
 * in RjArticleCommentReplyListActivity, and the Comment it returns is merged back in
 * onActivityResult.
 */
package com.ralvalor.android.app.ridejoy.activity.article

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter
import com.ralvalor.android.app.ridejoy.R
import com.ralvalor.android.app.ridejoy.article.Article
import com.ralvalor.android.app.ridejoy.article.Comment
import com.ralvalor.android.app.ridejoy.article.Reply
import com.ralvalor.android.app.ridejoy.util.AccountManager
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.DisplayUtil
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi
import com.ralvalor.android.app.ridejoy.view.dialog.CommentInputDialog
import com.wang.avi.AVLoadingIndicatorView

class RjArticleCommentListActivity : AppCompatActivity() {
    companion object {
    }

    /**
     * Set from the intent extra "data" in onCreate; loadComments reads its articleId with !!, so
     * it must be set before the first load.
     */
    private var article: Article? = null

    private var recyclerView: UltimateRecyclerView? = null
    private var adapter: ListAdapter? = null

    private var loadingView: AVLoadingIndicatorView? = null
    /**
     * True while a getComments request is running; refreshComments and loadMoreComments return
     * early while it is set, so requests never overlap.
     */
    private var loading: Boolean = false

    /**
     * One-based number of the page last asked for; loadMoreComments raises it before loading, and
     * the failure path lowers it again.
     */
    private var page = 1

    /**
     * Opens the input dialog for a new top-level comment when comment is null, or for a reply to
     * that comment otherwise; a user who is not logged in gets the login screen and no dialog.
     */
    private fun showReplyDialog(comment: Comment?) {
        if (!AccountManager.instance.isLoggedIn) {
            AccountManager.instance.showLogin(this)
            return
        }

        article?.let{it ->
            val dialog = CommentInputDialog(this, it.articleId, comment, { newComment, newReply->
                it.commentNum++
                newComment?.let {
                    // A new comment goes to the top of the list, at row 0.
                    adapter?.insertComment(it, 0)
                }
                newReply?.let {
                    // A reply is added to the comment it belongs to, which insertReply finds by
                    // commentId.
                    adapter?.insertReply(it, 0)
                }
            })
            dialog.show()
        }
    }

    /**
     * Request code 507 is matched again in onActivityResult, which reads the Comment passed back
     * under the same "data" key.
     */
    private fun openReplyList(comment: Comment) {
        val intent = Intent(this, RjArticleCommentReplyListActivity::class.java)
        intent.putExtra("data", comment)
        startActivityForResult(intent, 507)
    }

    /**
     * Requests 20 comments for the given page; page 1 replaces the list and later pages append to
     * it.
     */
    private fun loadComments(page: Int) {
        loading = true

        RideJoyApi.INSTANCE.getComments(article!!.articleId, page, 20, {
            loading = false
            if (page == 1) {
                // The first page replaces everything.
                adapter?.replaceComments(it)
                adapter?.notifyDataSetChanged()

                // A full first page means more may exist: 20 results turn load-more on, while 12
                // turn it off.
                if (it.size >= 20) {
                    recyclerView!!.reenableLoadmore()
                } else {
                    recyclerView!!.disableLoadmore()
                }
            } else {
                adapter?.appendComments(it)
                // The new rows follow all that the adapter held before, a comment posted here
                // included, for example 21 after the first page and one posted comment.
                adapter?.notifyItemRangeInserted(adapter!!.getAdapterItemCount() - it.size, it.size)

                // A short page ends paging, so 20 more results keep load-more on while 7 switch it
                // off.
                if (it.size < 20) {
                    recyclerView!!.disableLoadmore()
                }
            }
        }, {
            loading = false
            // Only a failed load-more hides the footer indicator and steps page back; a failed
            // first page leaves page at 1.
            if (page > 1) {
                loadingView!!.hide()
                // The failed page is asked for again by the next load-more.
                this.page = page - 1
            }
            adapter!!.notifyDataSetChanged()
            // The error message, when there is one, is shown as a toast after the list is redrawn.
            it.message?.let {message->
                CommonUtil.showToast(this, message)
            }
        })
    }

    /**
     * Pull-to-refresh and the first load in onCreate both come here; the call is ignored while
     * another load runs.
     */
    private fun refreshComments() {
        if (loading) return
        page = 1
        loadComments(page)
    }

    private fun loadMoreComments() {
        if (loading) return
        // Raised only when no load is running, so a dropped load-more call does not skip a page.
        page++
        loadComments(page)
    }

    fun back(v: View) {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(resultCode) {
            // Only RESULT_OK with request code 507 and non-null data updates a comment; other OK
            // results are dropped without reaching super.
            Activity.RESULT_OK->when(requestCode) {
                507->data?.let {
                    val replyComment = data.getSerializableExtra("data") as Comment
                    adapter?.updateComment(replyComment)
                }
            }

            else->super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_comment_list)

        val titleLabel = findViewById<TextView>(R.id.rj_navigation_title_label)
        titleLabel.setText(R.string.title_comment)

        val commentButton = findViewById<Button>(R.id.comment_input_btn)
        commentButton.setOnClickListener {
            showReplyDialog(null)
        }

        recyclerView = findViewById(R.id.list_view)
        loadingView = findViewById(R.id.footer_loading_view)
        loadingView!!.hide()

        intent.getSerializableExtra("data")?.let {
            article = it as Article
        }

        // The adapter listeners forward to the activity, so cells never open the dialog or the
        // reply list themselves.
        adapter = ListAdapter(this).apply {
            replyListener = {
                showReplyDialog(it)
            }
            showMoreListener = {
                openReplyList(it)
            }
        }

        recyclerView?.let {it ->
            it.setEmptyView(R.layout.ultimaterecycler_empty_view, 0)
            it.setHasFixedSize(false)
            it.setLayoutManager(LinearLayoutManager(this))
            it.setAdapter(adapter)
            it.setDefaultOnRefreshListener {
                refreshComments()
            }
            // Load-more stays off until loadComments sees whether the first page was full.
            it.disableLoadmore()
            it.setOnLoadMoreListener { itemsCount, maxToLoad ->
                loadMoreComments()
            }
        }

        // The refresh spinner is shown by hand because this first load is not started by a pull.
        recyclerView!!.setRefreshing(true)
        refreshComments()
    }

    /**
     * Holds the comments in items and maps list positions to them, skipping header and footer
     * rows. The single-item methods notify the list themselves, while replaceComments and
     * appendComments leave notifying to loadComments.
     */
    inner class ListAdapter(private val context: Context) :
            UltimateViewAdapter<RecyclerView.ViewHolder>() {
        var replyListener: ((Comment)->Unit)? = null
        var showMoreListener: ((Comment)->Unit)? = null
        private val items: MutableList<Comment> = mutableListOf()

        /**
         * Inflates a full-width view for the header row; onBindHeaderViewHolder binds no data to
         * it.
         */
        inner class HeadCell(context: Context) {
            val view: View

            init {
                view = LayoutInflater.from(context).inflate(R.layout.cell_article_comment, null)
                view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
        }

        inner class HeadCellHolder(private val cell: HeadCell) :
                UltimateRecyclerviewViewHolder<Any>(cell.view) {

        }

        /**
         * One comment row with its inline replies; the view is inflated and its click listeners
         * are set once, and bind swaps in new data when the row is reused.
         */
        inner class BodyCell(private val context: Context,
                             private val replyListener: (Comment)->Unit,
                             private val showMoreListener: (Comment)->Unit) {
            val view: View
            private val portrait: ImageView
            private val userName: TextView
            private val time: TextView
            private val content: TextView
            private val replyButton: ImageButton
            private val replyCountLabel: TextView
            private val replyContainer: LinearLayout
            private val moreReplyButton: ConstraintLayout

            var comment: Comment? = null
                private set

            init {
                view = LayoutInflater.from(context).inflate(R.layout.cell_article_comment, null)
                view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)

                portrait = view.findViewById(R.id.portrait_view)
                userName = view.findViewById(R.id.cell_user_name)
                time = view.findViewById(R.id.cell_time)
                content = view.findViewById(R.id.cell_content)
                replyButton = view.findViewById(R.id.reply_btn)
                replyCountLabel = view.findViewById(R.id.reply_count_label)
                replyContainer = view.findViewById(R.id.reply_container)
                moreReplyButton = view.findViewById(R.id.more_reply_btn)

                // The listeners read comment at click time, so a reused cell reports the comment
                // it shows now, and a cell that has not been bound ignores the click.
                replyButton.setOnClickListener {
                    comment?.let {
                        replyListener(it)
                    }
                }

                moreReplyButton.setOnClickListener {
                    comment?.let(showMoreListener)
                }
            }

            fun bind(data: Comment?) {
                comment = data
                data?.let {
                    content.text = it.content
                    time.text = CommonUtil.formatTimeAgo(it.timestamp)
                    // An empty or null user name shows a fixed placeholder name instead.
                    userName.text = if (it.userName.isNullOrEmpty()) "星途神秘用户" else it.userName
                    // For example, 150 shows "99+", 7 shows "7", and 0 sets null, which clears any
                    // count left from a comment previously bound to this cell.
                    replyCountLabel.text = when {
                        it.replyCount > 99 -> "99+"
                        it.replyCount == 0 -> null
                        else -> it.replyCount.toString()
                    }

                    if (it.userImg.isNullOrEmpty()) {
                        portrait.setImageResource(R.drawable.default_user_portrait)
                    } else {
                        CommonUtil.loadImage(portrait, it.userImg!!, 0)
                    }

                    // Cells are reused, so the replies of the last bound comment are removed
                    // before the new ones are added.
                    replyContainer.removeAllViews()
                    val replies = it.replies
                    if (replies?.isNotEmpty() == true) {
                        replyContainer.visibility = View.VISIBLE
                        // replyCount counts all replies, not just the loaded ones; a comment with
                        // 8 replies shows five inline plus the more button that opens the full
                        // list.
                        if (it.replyCount > 5) {
                            moreReplyButton.visibility = View.VISIBLE
                        } else {
                            moreReplyButton.visibility = View.GONE
                        }

                        // at most five replies are shown inline
                        var i = 0
                        replies.forEach {
                            val replyView = LayoutInflater.from(context).inflate(R.layout.cell_article_comment_reply, null)
                            val replyUserName = replyView.findViewById<TextView>(R.id.reply_user_name)
                            val replyDatetime = replyView.findViewById<TextView>(R.id.reply_datetime)
                            val replyContent = replyView.findViewById<TextView>(R.id.reply_content)

                            replyUserName.text = it.fromUserName
                            replyDatetime.text = CommonUtil.formatTimeAgo(it.timestamp)
                            replyContent.text = it.content

                            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                            // Every reply after the first gets an 8 dp top gap; the first sits
                            // flush with the top of the container.
                            if (replyContainer.childCount > 0) {
                                layoutParams.topMargin = DisplayUtil.instance.dpToPx(8f)
                            }
                            replyView.layoutParams = layoutParams

                            replyContainer.addView(replyView)
                            // This return leaves bind itself, not just the loop, after the fifth
                            // reply view is added.
                            if (++i >= 5) return
                        }

                    } else {
                        replyContainer.visibility = View.GONE
                        moreReplyButton.visibility = View.GONE
                    }
                }
            }
        }

        inner class BodyCellHolder(private val cell: BodyCell) :
                UltimateRecyclerviewViewHolder<Any>(cell.view) {

            fun bind(data: Comment) {
                cell.bind(data)
            }
        }

        /**
         * Copies the reply data of a comment returned from the reply list into the first item with
         * the same commentId, keeping its other fields; with no match nothing changes.
         */
        fun updateComment(comment: Comment) {
            val count = items.size
            for (i in 0 until count) {
                val item = items[i]
                if (item.commentId == comment.commentId) {
                    item.replyCount = comment.replyCount
                    item.replies = comment.replies
                    notifyItemChanged(i)
                    return
                }
            }
        }

        fun replaceComments(comments: List<Comment>) {
            items.clear()
            items.addAll(comments)
        }

        fun appendComments(comments: List<Comment>) {
            items.addAll(comments)
        }

        fun insertComment(comment: Comment, pos: Int) {
            // Insertion happens only when pos is at most the current size, so pos 0 also adds the first
            // comment to an empty list.
            if (pos > items.size) return
            items.add(pos, comment)
            notifyItemInserted(pos)
        }

        /**
         * Puts the reply first in its parent comment's replies and raises replyCount, for example
         * from 5 to 6, which also makes bind show the more button. The replies are copied into a
         * mutable list before adding, and only the first matching comment changes.
         */
        fun insertReply(reply: Reply, pos: Int) {
            val count = items.size
            for (i in 0 until count) {
                val item = items[i]
                if (item.commentId == reply.commentId) {
                    if (item.replies == null) {
                        item.replies = listOf(reply)
                    } else {
                        val replies = item.replies!!.toMutableList()
                        replies.add(0, reply)
                        item.replies = replies
                    }
                    item.replyCount++
                    notifyItemChanged(i)
                    break
                }
            }
        }

        override fun getAdapterItemCount(): Int {
            return items.size
        }

        override fun generateHeaderId(position: Int): Long {
            return -1
        }

        /**
         * Each body row gets a new BodyCell whose listeners call the adapter's current
         * replyListener and showMoreListener, so those can be set after cells exist.
         */
        override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            val cell = BodyCell(context, { replyListener?.invoke(it) }, { showMoreListener?.invoke(it) })
            return BodyCellHolder(cell)
        }

        override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            val cell = HeadCell(context)
            return HeadCellHolder(cell)
        }

        override fun newFooterHolder(view: View): RecyclerView.ViewHolder {
            return UltimateRecyclerviewViewHolder<Any>(view)
        }

        override fun newHeaderHolder(view: View): RecyclerView.ViewHolder {
            return UltimateRecyclerviewViewHolder<Any>(view)
        }

        override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        }

        /**
         * With a custom header, position 0 is the header and row p shows items[p - 1], so with 3
         * items positions 1 to 3 are bound. Without one, row p shows items[p], and position 3 and
         * beyond is skipped as the footer.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (position >= getItemCount()) return
            if ((if (customHeaderView != null) position > items.size else position >= items.size)
                    || (customHeaderView != null && position <= 0)) {
                return
            }

            when (holder) {
                is BodyCellHolder->        holder.bind(items[if (customHeaderView != null) position - 1 else position])
                else->
                    return
            }
        }
    }
}
