/*
 * Drives the app's mine tab end to end under Robolectric. Each test starts logged out on the home
 * screen's fourth tab, registers or logs in, and seeds data through RideJoyApi calls that return
 * what their callback passes to ANSWER. It then checks the screens the rows open and the texts
 * they show. The helpers share one pattern: click a view, then read either the started intent with
 * opened(...) or the started activity with next(). List rows are reached through RecyclerView view
 * holders, and waits use runUntil for a condition or runFor for a fixed time when nothing visible
 * changes.
 */
package com.ralvalor.android.app.ridejoy;

import static com.ralvalor.android.app.ridejoy.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.TestBackend;

import com.ralvalor.android.app.ridejoy.activity.account.RjEditProfileActivity;
import com.ralvalor.android.app.ridejoy.activity.account.RjLoginActivity;
import com.ralvalor.android.app.ridejoy.activity.account.RjSettingActivity;
import com.ralvalor.android.app.ridejoy.activity.article.RjArticleCommentListActivity;
import com.ralvalor.android.app.ridejoy.activity.article.RjHomeArticleDetailActivity;
import com.ralvalor.android.app.ridejoy.activity.base.RjWelcomeActivity;
import com.ralvalor.android.app.ridejoy.activity.pay.RjPayVipActivity;
import com.ralvalor.android.app.ridejoy.activity.user.RjFeedbackActivity;
import com.ralvalor.android.app.ridejoy.activity.user.RjMyCommentsActivity;
import com.ralvalor.android.app.ridejoy.activity.user.RjMyFavoriteActivity;
import com.ralvalor.android.app.ridejoy.activity.user.RjMyLikeActivity;
import com.ralvalor.android.app.ridejoy.activity.user.RjMyMessageActivity;
import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.article.Comment;
import com.ralvalor.android.app.ridejoy.order.Product;
import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.ralvalor.android.app.ridejoy.util.net.user.VipApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.List;

/** Issue 7: the mine tab, the user's lists, feedback and push notifications. */
@RunWith(AppTestRunner.class)
public class MineJobsTest {
    /**
     * Password for every user the tests register; logging back in later as that user needs the
     * same value.
     */
    private static final String PASSWORD = "pass1234";

    /** Activities of other tests in this sandbox are gone, as in a new process. */
    /** The home screen from the launcher, on its mine tab, logged out. */
    private static Activity mineTab() {
        // Logging out before launch makes the mine tab open in its guest state, whatever an
        // earlier test left in AccountManager.
        AccountManager.instance.logout();
        launch();
        // launch() starts the launcher screen, and next() takes the activity it moves on to, the
        // home screen.
        Activity home = next();
        click(home, R.id.tab_bar_item4);
        // Gives the tab 300 ms to settle before a test reads its texts.
        runFor(300);
        return home;
    }

    /** Shows the mine tab again (another tab first), as a user does. */
    private static void reshow(Activity home) {
        // Going to the first tab and back makes the mine tab visible again, which is when the
        // tests expect it to fetch the profile and the comment mark.
        click(home, R.id.tab_bar_item1);
        click(home, R.id.tab_bar_item4);
    }

    /** Taps the row at this position; returns the intent of the screen it opens. */
    private static Intent openRow(Activity list, int position, Class<?> screen) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be on screen; opened checks the class of the started screen and returns
        // its intent.
        list(list).findViewHolderForAdapterPosition(position).itemView.performClick();
        return opened(screen);
    }

    private static int article(Intent intent) {
        // The detail and comment-list screens both carry the article as a Serializable extra under
        // "data"; tests compare only its id.
        return ((Article) intent.getSerializableExtra("data")).getArticleId();
    }

    private static int comment(int articleId, String text) {
        // Posts as the logged-in user and returns the new comment's id, so replies can later be
        // addressed to it.
        return ((Comment) call(() -> RideJoyApi.INSTANCE.setComment(articleId, text, ANSWER, ANSWER))).getCommentId();
    }

    private static View mark(Activity home) {
        return home.findViewById(R.id.mine_comments_mark);
    }

    /** The mark on 我的评论 once the tab, shown again, has its answer. */
    private static int markOnReshow(Activity home) {
        reshow(home);
        // Waiting first for the mark to be hidden ties the value read below to this re-show's
        // answer, not to the state left from before; the 3 s then let that answer show the mark
        // again if replies are unread.
        runUntil(() -> mark(home).getVisibility() == View.INVISIBLE);
        runFor(3000);
        return mark(home).getVisibility();
    }

    /**
     * After registering, the tab shows the name prefix plus the phone from index 7 on. The VIP
     * order is created and marked paid straight on the server, not through the screen, so only
     * re-showing the tab can pick up the change.
     */
    @Test
    public void mineTabShowsLoginEntryThenTheFreshProfileAndVip() throws Exception {
        Activity home = mineTab();
        assertTrue(texts(home).contains("登录 / 注册"));
        click(home, R.id.mine_header);
        opened(RjLoginActivity.class);

        // the broadcast after registering redraws the page
        String phone = newUser(home, PASSWORD);
        runUntil(() -> texts(home).contains("骑友" + phone.substring(7)));
        assertTrue(texts(home).contains("未开通VIP"));

        // bought elsewhere: the tab shown again fetches the profile
        Product product = new Product(new JSONObject("{\"id\":1}"));
        // createOrder's success callback gets (id, pay); forwarding only id to ANSWER makes call
        // return the order id that the server then marks paid.
        TestBackend.SERVER.markOrderPaid((String) call(() -> VipApi.INSTANCE.createOrder(product, (id, pay) -> ANSWER.invoke(id), ANSWER)));
        reshow(home);
        // LocalDate.toString prints yyyy-MM-dd, so the expected end is today plus 30 days in that
        // form.
        String vip = "VIP会员，" + LocalDate.now().plusDays(30) + " 到期";
        runUntil(() -> texts(home).contains(vip));
    }

    @Test
    public void rowsOpenTheirScreensAndAskALoggedOutUserToLogIn() {
        Activity home = mineTab();
        int[] rows = {R.id.mine_profile_row, R.id.mine_message_row, R.id.mine_comments_row, R.id.mine_favorite_row,
                R.id.mine_like_row, R.id.mine_vip_row, R.id.mine_feedback_row, R.id.mine_setting_row};
        Class<?>[] screens = {RjEditProfileActivity.class, RjMyMessageActivity.class, RjMyCommentsActivity.class,
                RjMyFavoriteActivity.class, RjMyLikeActivity.class, RjPayVipActivity.class, RjFeedbackActivity.class,
                RjSettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(home, rows[i]);
            // For a guest the first six rows, profile through VIP, lead to login, while feedback
            // and setting at indexes 6 and 7 open their own screens.
            opened(i < 6 ? RjLoginActivity.class : screens[i]);
        }
        // Logged in, every row opens the screen at the same index in screens.
        logIn(home, "13800000001", "ride1234");
        for (int i = 0; i < rows.length; i++) {
            click(home, rows[i]);
            opened(screens[i]);
        }
    }

    /**
     * Likes 101 and 102, favourites 104 and 105, and comments on 106 and 107, all as the new user,
     * then checks that each list shows them newest first.
     */
    @Test
    public void likesFavouritesAndCommentsListTheirArticlesAndRepliesMarkUnread() {
        Activity home = mineTab();
        String phone = newUser(home, PASSWORD);
        for (int id : new int[]{101, 102}) {
            call(() -> RideJoyApi.INSTANCE.setPraiseStatus(id, true, ANSWER, ANSWER));
        }
        for (int id : new int[]{104, 105}) {
            call(() -> RideJoyApi.INSTANCE.setCollectionStatus(id, true, ANSWER, ANSWER));
        }
        int first = comment(106, "清晨的山路真美");
        int second = comment(107, "冲刺那张拍得好");

        click(home, R.id.mine_like_row);
        Activity likes = next();
        runUntil(() -> texts(likes).contains("环湖公路赛第三赛段：集团冲刺决出胜负"));
        assertTrue(texts(likes).containsAll(List.of("我的点赞", "城市骑行道新规下月实施")));
        assertEquals(2, list(likes).getAdapter().getItemCount());
        // The list is newest first: 102 was liked last and sits at position 0, so position 1 is
        // 101.
        assertEquals(101, article(openRow(likes, 1, RjHomeArticleDetailActivity.class)));
        Intent liked = openRow(likes, 0, RjHomeArticleDetailActivity.class);
        assertEquals(102, article(liked));
        Activity detail = start(liked);
        TextView likeCount = detail.findViewById(R.id.detail_like_count_label);
        // The like count turning white is the check that the detail screen knows this article is
        // liked.
        runUntil(() -> likeCount.getCurrentTextColor() == Color.WHITE);

        click(home, R.id.mine_favorite_row);
        Activity favourites = next();
        runUntil(() -> texts(favourites).contains("视频：爬坡踩踏技巧"));
        assertTrue(texts(favourites).containsAll(List.of("我的收藏", "视频：赛段集锦")));
        assertEquals(2, list(favourites).getAdapter().getItemCount());
        // Same newest-first order: 105, favourited last, is position 0.
        assertEquals(105, article(openRow(favourites, 0, RjHomeArticleDetailActivity.class)));
        assertEquals(104, article(openRow(favourites, 1, RjHomeArticleDetailActivity.class)));

        // another user replies to both comments: unread until the replies are opened
        logIn(home, "13800000002", "ride1234");
        for (int id : new int[]{first, second}) {
            call(() -> RideJoyApi.INSTANCE.setReply(id, "同感", ANSWER, ANSWER));
        }
        logIn(home, phone, PASSWORD);
        assertEquals(View.VISIBLE, markOnReshow(home));

        click(home, R.id.mine_comments_row);
        Activity comments = next();
        runUntil(() -> texts(comments).contains("图集：山地赛道的清晨"));
        assertTrue(texts(comments).containsAll(List.of("我的评论", "清晨的山路真美", "图集：终点线前的冲刺", "冲刺那张拍得好")));
        // One "1条新回复" label per comment, each counting its single reply.
        assertEquals(2, texts(comments).stream().filter("1条新回复"::equals).count());
        // 107 was commented on last, so it is row 0; tapping the row itself opens the article, not
        // its replies.
        assertEquals(107, article(openRow(comments, 0, RjHomeArticleDetailActivity.class)));

        // the box opens that article's comments and marks them read; the mark goes with the last
        for (int position = 0; position < 2; position++) {
            View box = list(comments).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.reply_count_container);
            box.performClick();
            // The box hides as soon as it is tapped, before the reply screen loads.
            assertEquals(View.INVISIBLE, box.getVisibility());
            Intent replies = opened(RjArticleCommentListActivity.class);
            // Row 0 is article 107 and row 1 is 106, hence 107 - position.
            assertEquals(107 - position, article(replies));
            Activity list = start(replies);
            String mine = position == 0 ? "冲刺那张拍得好" : "清晨的山路真美";
            runUntil(() -> texts(list).containsAll(List.of(mine, "同感")));
            // After the first box, comment 106 still has an unread reply, so the mark stays; after
            // the second, none is left and it goes. The extra second lets the opened list take
            // effect before the tab asks again.
            runFor(1000);
            assertEquals(position == 0 ? View.VISIBLE : View.INVISIBLE, markOnReshow(home));
        }
    }

    /**
     * With 21 comments on one article, the first page holds 20 and scrolling to row 19 loads a
     * second page of 1. Because 1 is fewer than 20, the list stops asking. Newest first, so the
     * first comment posted ends at row 20 and the 21st at row 0.
     */
    @Test
    public void commentsComeTwentyAPageUntilAShortPageAndAPullReloadsTheFirst() {
        Activity home = mineTab();
        newUser(home, PASSWORD);
        for (int i = 1; i <= 21; i++) comment(108, "第" + i + "条评论，写满五个字");
        click(home, R.id.mine_comments_row);
        Activity comments = next();
        RecyclerView list = list(comments);
        runUntil(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        runUntil(() -> list.getAdapter().getItemCount() == 21);
        // the short page was the last: the end of the list asks for nothing more
        list.scrollToPosition(0);
        runFor(300);
        list.scrollToPosition(20);
        runFor(3000);
        assertTrue(texts(comments).contains("第1条评论，写满五个字"));
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals(View.GONE, comments.findViewById(R.id.footer_loading_view).getVisibility());

        // The pull acts on the view that wraps the list; it fetches page one again, so the count
        // goes back to 20.
        pull((View) list.getParent());
        runUntil(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(0);
        runFor(300);
        // After the reload, row 0 shows the newest comment, the 21st posted.
        assertTrue(texts(comments).contains("第21条评论，写满五个字"));
    }

    /**
     * This account's message screen holds only its back text and title; on the feedback screen
     * each contact label copies its value and toasts that value with the copied notice.
     */
    @Test
    public void messagesOpenAndFeedbackCopiesEachContact() {
        Activity home = mineTab();
        logIn(home, "13800000001", "ride1234");
        click(home, R.id.mine_message_row);
        assertEquals(List.of("返回", "我的消息"), texts(next()));

        click(home, R.id.mine_feedback_row);
        Activity feedback = next();
        ClipboardManager clipboard = (ClipboardManager) feedback.getSystemService(Context.CLIPBOARD_SERVICE);
        String[][] contacts = {{"邮箱", "feedback@mail.example"}, {"微信", "example_wechat"}, {"微博", "example_weibo"}, {"QQ", "10000001"}};
        for (String[] contact : contacts) {
            clickText(feedback, contact[0]);
            // Read from the system clipboard, so each click must replace what the previous one
            // copied.
            assertEquals(contact[1], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(contact[1] + "已复制到剪贴板", lastToast());
        }
    }

    /**
     * Each push is sent as the broadcast a JPush notification tap produces, with the JSON payload
     * in its extra: type 1 opens the article with that id, type 2 the user's comments, and the
     * unknown type 9 falls back to the welcome screen.
     */
    @Test
    public void openedPushOpensItsArticleOrMyCommentsOrElseTheWelcomeScreen() {
        String[] extras = {"{\"type\":1,\"id\":105}", "{\"type\":2}", "{\"type\":9,\"id\":105}"};
        Class<?>[] screens = {RjHomeArticleDetailActivity.class, RjMyCommentsActivity.class, RjWelcomeActivity.class};
        for (int i = 0; i < extras.length; i++) {
            Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", extras[i]);
            RuntimeEnvironment.getApplication().sendBroadcast(push);
            // The receiver runs on the main looper, so the test lets it run before checking what
            // was started.
            runFor(100);
            Intent opened = opened(screens[i]);
            // Only type 1 carries an article id to compare.
            if (i == 0) assertEquals(105, article(opened));
        }
    }
}
