/*
 * Shows one article's HTML body in a WebView that is built at runtime, with like, favorite,
 * comment and share actions and a list of related articles below it. onCreate reads the Article
 * passed in the intent, checks login and VIP status for paid articles, logs a read event and then
 * calls fetchArticleDetail. fetchArticleDetail replaces the stored article with the server copy
 * and fills the counters. The like and favorite toggles share requestPending, so only one of those
 * requests runs at a time, and each changes the article object in place before redrawing its view.
 * Back, from both the button and the hardware key, first walks the WebView history and only then
 * leaves the screen.
 */
package com.ralvalor.android.app.ridejoy.activity.article

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ralvalor.android.app.ridejoy.R
import com.ralvalor.android.app.ridejoy.article.Article
import com.ralvalor.android.app.ridejoy.util.AccountManager
import com.ralvalor.android.app.ridejoy.util.ActivityTracker
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.LogUtil
import com.ralvalor.android.app.ridejoy.util.ShareHelper
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi
import com.ralvalor.android.app.ridejoy.util.http.MainThread.postDelayedOnMainThread
import com.ralvalor.android.app.ridejoy.view.base.RjNavigationIndicator
import com.ralvalor.android.app.ridejoy.view.dialog.CommentInputDialog
import com.ralvalor.android.app.ridejoy.view.dialog.LoadingDialog
import com.ralvalor.android.app.ridejoy.view.dialog.ShareDialog
import com.ralvalor.android.app.ridejoy.view.dialog.VipPayHintDialog
import com.tendcloud.tenddata.TCAgent

class RjHomeArticleDetailActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    private lateinit var relatedContainer: LinearLayout
    private lateinit var commentCountLabel: TextView
    private lateinit var favoriteButton: ImageButton
    private lateinit var likeButton: ImageButton
    private lateinit var likeCountLabel: TextView
    private lateinit var likeCountContainer: CardView
    private lateinit var webIndicator: RjNavigationIndicator
    /**
     * Holds the intent copy until fetchArticleDetail swaps in the server response. Handlers read
     * it into a local val, so a null makes them return without doing anything.
     */
    private var article: Article? = null
    private val shareHelper: ShareHelper by lazy { ShareHelper(this) }
    /**
     * Shared by toggleFavorite and toggleLike. It is set before a request and cleared in both the
     * success and error callbacks, so a tap on either button while a request is in flight is
     * ignored.
     */
    private var requestPending: Boolean = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rj_home_info_module_article_detail)

        val backButton = findViewById<ImageButton>(R.id.detail_back_btn)
        backButton.setOnClickListener { back() }

        // The launching intent must carry an Article under "data". This cast throws if
        // the extra is missing or has another type.
        article = intent.getSerializableExtra("data") as Article

        // Built with the application context and inserted at index 0, so it sits above the other
        // children of content_container. onDestroy removes its child views and destroys it.
        webView = WebView(applicationContext)
        webView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val contentContainer = findViewById<LinearLayout>(R.id.content_container)
        contentContainer.addView(webView, 0)

        webView.settings?.run {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(false)
            javaScriptCanOpenWindowsAutomatically = true
            setAllowFileAccess(true) //设置可以访问文件
            setUseWideViewPort(true)
            setDatabaseEnabled(true)
            layoutAlgorithm = (WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
            defaultTextEncodingName = ("UTF-8")
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        webView.setWebChromeClient(CustomChromeClient())
        webView.setWebChromeClient(object : WebChromeClient() {

            // newProgress runs from 0 to 100, so dividing by 100f gives the indicator a fraction;
            // for example, 45 becomes 0.45.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                LogUtil.log("webView", "progress = $newProgress")
                webIndicator.setProgressAnimated(newProgress / 100f)
            }
        })

        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run.
        webView.setOnLongClickListener {
            return@setOnLongClickListener true
        }

        findViewById<Button>(R.id.detail_comment_input_btn).setOnClickListener {
            showCommentInput()
        }

        val commentBtn = findViewById<ImageButton>(R.id.detail_comment_btn)
        commentBtn.setOnClickListener {
            openCommentList()
        }

        relatedContainer = findViewById(R.id.relative_content_container)
        commentCountLabel = findViewById(R.id.detail_comment_count_label)
        favoriteButton = findViewById(R.id.detail_favorite_btn)
        likeButton = findViewById(R.id.detail_like_btn)
        likeCountContainer = findViewById(R.id.detail_like_count_container)
        likeCountLabel = findViewById(R.id.detail_like_count_label)
        webIndicator = findViewById(R.id.detail_web_indicator)

        favoriteButton.setOnClickListener { toggleFavorite() }
        likeButton.setOnClickListener { toggleLike() }
        val shareBtn = findViewById<ImageButton>(R.id.detail_share_btn)
        shareBtn.setOnClickListener { showShareMenu() }

        // 校验是否是vip
        val article = article
        // For paid articles the share button is hidden. A logged-out user gets a silent finish,
        // and a logged-in non-VIP user gets a toast and the pay hint before finish. Each return
        // stops onCreate, so no read event is logged and nothing is fetched.
        if (article != null && article.isVip) {
            shareBtn.visibility = View.GONE
            if (!AccountManager.instance.isLoggedIn) {
                finish()
                return
            }

            val user = AccountManager.instance.user
            if(user == null || !user.isVip) {
                CommonUtil.showToast(this, "该文章为付费文章，需要购买VIP")
                VipPayHintDialog(this).show()
                finish()
                return
            }
        }

        val metaData = HashMap<String, Any>()
        // The non-null assertion relies on the cast above having stored an Article.
        metaData["articleId"] = this.article!!.articleId.toString()
        TCAgent.onEvent(this, "阅读文章", "阅读文章", metaData)

        fetchArticleDetail()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.removeAllViews()
        webView.destroy()
        shareHelper.unregister()
    }

    /**
     * The back key is always consumed here, so the default finish never runs; navigateBackOrClose
     * decides what happens.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBackOrClose()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    private fun back() {
        navigateBackOrClose()
    }

    private fun navigateBackOrClose() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // With no page history left, control goes to ActivityTracker.redirectToWelcome rather
            // than a plain finish.
            ActivityTracker.redirectToWelcome(this)
        }
    }

    private fun toggleFavorite() {
        if (!AccountManager.instance.isLoggedIn) {
            AccountManager.instance.showLogin(this)
            return
        }

        if (requestPending) {
            return
        }

        val article = this.article ?: return
        requestPending = true
        // Sends the inverse of the current isCollected. The callback treats result as the new
        // state: true marks the article collected and adds one, and false unmarks it and subtracts
        // one. For example, collectNum 0 with result false gives -1, which is clamped to 0.
        RideJoyApi.INSTANCE.setCollectionStatus(article.articleId, !article.isCollected, { result ->
            requestPending = false
            if(result) {
                article.isCollected = true
                article.collectNum = article.collectNum + 1
            } else {
                article.isCollected = false
                article.collectNum = article.collectNum - 1
                if(article.collectNum < 0) {
                    article.collectNum = 0
                }
            }
            setFavoriteState(article.isCollected)
        }, { error ->
            requestPending = false
            error.message?.let {
                CommonUtil.showToast(this, it)
            }
        })
    }

    private fun toggleLike() {
        if (!AccountManager.instance.isLoggedIn) {
            AccountManager.instance.showLogin(this)
            return
        }

        if (requestPending) {
            return
        }

        val article = this.article ?: return
        requestPending = true

        // Same pattern as toggleFavorite, but for praise. updateLikeView then redraws both the
        // colors and the count.
        RideJoyApi.INSTANCE.setPraiseStatus(article.articleId, !article.isPraised, { result ->
            requestPending = false
            if(result) {
                article.isPraised = true
                article.praiseNum = article.praiseNum + 1
            } else {
                article.isPraised = false
                article.praiseNum = article.praiseNum - 1
                if(article.praiseNum < 0) {
                    article.praiseNum = 0
                }
            }
            updateLikeView(article.isPraised, article.praiseNum)
        }, { error ->
            requestPending = false
            error.message?.let {
                CommonUtil.showToast(this, it)
            }
        })
    }

    private fun showCommentInput() {
        if(!AccountManager.instance.isLoggedIn) {
            AccountManager.instance.showLogin(this)
            return
        }

        val article = this.article ?: return

        // After a comment is posted, the count is raised locally and the label is refreshed
        // without refetching the article.
        CommentInputDialog(this, article.articleId, null) { _, _ ->
            article.commentNum = article.commentNum + 1
            setCommentCount(article.commentNum)
        }.show()

    }

    private fun openCommentList() {
        val article = this.article ?: return
        val intent = Intent(this, RjArticleCommentListActivity::class.java)
        intent.putExtra("data", article)
        startActivity(intent)
    }

    private fun showShareMenu() {
        val article = this.article ?: return
        // Sharing needs a non-empty title and a non-empty shareUrl; if either is missing, the tap
        // does nothing.
        val title = article.title ?: return
        if (title.isEmpty()) {
            return
        }
        val shareUrl = article.shareUrl ?: return
        if (shareUrl.isEmpty()) {
            return
        }

        // Type 1 goes to WeChat Moments, 2 to a WeChat friend and 3 to Weibo; any other id is
        // ignored.
        ShareDialog(this, title) { typeId ->
            when (typeId) {
                1 -> {
                    shareToMoments(article.articleId, title, shareUrl)
                }
                2 -> {
                    shareToWeChatFriend(article.articleId, title, shareUrl)
                }
                3 -> {
                    shareToWeibo(article.articleId, title, shareUrl)
                }
            }
        }.show()
    }

    /**
     * Each share method logs a TCAgent event carrying the article id as a string, then shares with
     * an empty description.
     */
    private fun shareToMoments(articleId: Int, title: String, shareUrl: String) {
        val metaData = HashMap<String, Any>()
        metaData["articleId"] = articleId.toString()

        TCAgent.onEvent(this, "分享文章", "朋友圈", metaData)
        shareHelper.shareWebpageToWechatTimeline(title, "", shareUrl)
    }

    private fun shareToWeChatFriend(articleId: Int, title: String, shareUrl: String) {
        val metaData = HashMap<String, Any>()
        metaData["articleId"] = articleId.toString()
        TCAgent.onEvent(this, "分享文章", "微信好友", metaData)
        shareHelper.shareWebpageToWechatSession(title, "", shareUrl)
    }

    private fun shareToWeibo(articleId: Int, title: String, shareUrl: String) {
        val metaData = HashMap<String, Any>()
        metaData["articleId"] = articleId.toString()
        TCAgent.onEvent(this, "分享文章", "微博", metaData)
        shareHelper.shareWebpageToWeibo(title, "", shareUrl)
    }


    private fun setFavoriteState(favorited: Boolean) {
        val id = if(favorited) {
            R.drawable.article_detail_favorite_icon_selected
        } else {
            R.drawable.article_detail_favorite_icon
        }
        favoriteButton.setImageResource(id)
    }

    /**
     * Every non-null intent delivered to this running instance is passed to
     * shareHelper.handleWeiboResult.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            shareHelper.handleWeiboResult(it)
        }
    }

    private fun fetchArticleDetail() {
        val article = this.article ?: return
        // The lambda passed to LoadingDialog finishes the activity whenever the dialog invokes it.
        val loadingDialog = LoadingDialog(this) {
            finish()
        }
        loadingDialog.show()

        // The id is captured before the request, so the related-article lookup uses the id that
        // was asked for.
        val articleId = article.articleId
        // The callback parameter shadows the outer article. Storing it in this.article means later
        // toggles start from the server's flags and counts.
        RideJoyApi.INSTANCE.getResourceById(articleId, { article ->
            this.article = article

            val htmlContent = article.h5Content
            if(htmlContent != null) {
                // The body is loaded as a string with no base URL. If h5Content is null, the
                // WebView stays blank while the counters below are still filled.
                webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null)
            }

            setCommentCount(article.commentNum)
            setFavoriteState(article.isCollected)
            updateLikeView(article.isPraised, article.praiseNum)

            // Related articles are requested one second after the detail arrives, on the main
            // thread.
            postDelayedOnMainThread(1000) {
                loadRelatedArticles(articleId)
            }

            loadingDialog.dismissDelayed()
        }, { error ->
            loadingDialog.dismissDelayed()
            error.message?.let {
                CommonUtil.showToast(this, it)
            }
        })
    }

    private fun setCommentCount(count: Int) {
        // The cap is checked first. For example, 1500 shows "999+", 0 sets null and clears the
        // label, and 42 shows "42".
        val text = if(count > 999) {
            "999+"
        } else if(count == 0) {
            null
        } else {
            count.toString()
        }
        commentCountLabel.text = text
    }

    private fun updateLikeView(liked: Boolean, praiseNum: Int) {
        val textColor: Int
        if(liked) {
            // 点赞
            likeCountContainer.setCardBackgroundColor(Color.parseColor("#ffE91E63"))
            textColor = resources.getColor(android.R.color.white)
        } else {
            likeCountContainer.setCardBackgroundColor(resources.getColor(android.R.color.transparent))
            textColor = Color.parseColor("#ffE91E63")
        }
        likeCountLabel.setTextColor(textColor)
        // The cap here is 99, not the 999 used for comments. For example, 0 clears the label, 100
        // shows "99+" and 99 shows "99".
        val count = if(praiseNum == 0) {
            null
        } else if(praiseNum > 99) {
            "99+"
        } else {
            praiseNum.toString()
        }
        likeCountLabel.text = count
    }

    private fun loadRelatedArticles(articleId: Int) {
        // An empty list and any failure both leave the related section as it was, because the
        // error callback is empty.
        RideJoyApi.INSTANCE.getMltList(articleId, { articles ->
            if(articles.isNotEmpty()) {
                showRelatedContent(articles)
            }
        }, {

        })
    }

    private fun showRelatedContent(articles: List<Article>) {
        // Clearing first means repeated calls do not stack cells. The hint header goes in first,
        // then one cell per article in list order.
        relatedContainer.removeAllViews()
        relatedContainer.visibility = View.VISIBLE

        val hintView = LayoutInflater.from(this).inflate(R.layout.view_relative_content_hint, null)
        hintView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        relatedContainer.addView(hintView)

        for (item in articles) {
            val cell = createArticleCell(item)
            relatedContainer.addView(cell)
        }
    }

    private fun createArticleCell(article: Article): View {
        val context = this
        val cell = LayoutInflater.from(context).inflate(R.layout.cell_my_like, null)
        val summaryLabel = cell.findViewById<TextView>(R.id.cell_summary)
        val datetimeLabel = cell.findViewById<TextView>(R.id.cell_datetime)
        val thumbnailView = cell.findViewById<ImageView>(R.id.cell_thumb)

        summaryLabel.text = article.title
        datetimeLabel.text = CommonUtil.formatTimeAgo(article.timestamp)

        val images = article.images
        // Only the first image is used as the thumbnail; a null image list clears it.
        if (images != null) {
            Glide.with(context)
                    .load(images.first().url)
                    .into(thumbnailView)
        } else {
            thumbnailView.setImageDrawable(null)
        }

        cell.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        cell.setOnClickListener {
            // Tapping a related cell opens another instance of this same activity with that
            // article under "data".
            val intent = Intent(context, RjHomeArticleDetailActivity::class.java)
            intent.putExtra("data", article)
            startActivity(intent)
        }
        return cell
    }

    /**
     * Each override here only delegates to the WebChromeClient default.
     */
    inner class CustomChromeClient : WebChromeClient() {

        override fun onHideCustomView() {
            super.onHideCustomView()
        }

        override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
            super.onShowCustomView(view, callback)
        }

        override fun getVideoLoadingProgressView(): View? {
            return super.getVideoLoadingProgressView()
        }
    }

}
