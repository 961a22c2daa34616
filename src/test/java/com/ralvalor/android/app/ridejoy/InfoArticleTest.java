/*
 * End-to-end tests of the information side of the app, driven through AppDriver. They cover the
 * launch and welcome screens, the home tabs, the push and update prompts and the info tab's module
 * pager. They also cover the article detail with likes, favourites, comments, replies, sharing and
 * search. Each test begins and ends logged out. Most start the home or detail activity directly
 * with the intent the app would build, then wait on the backend's replies with runUntil. The
 * Config qualifiers give a tall 360 by 1200 dp window, so more list rows are laid out as children.
 * The helpers at the end read labels, list rows, the detail's loaded HTML and the comment dialog
 * by the app's layout ids.
 */
package com.ralvalor.android.app.ridejoy;

import static com.ralvalor.android.app.ridejoy.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.ralvalor.android.app.ridejoy.activity.account.RjLoginActivity;
import com.ralvalor.android.app.ridejoy.activity.article.RjArticleCommentListActivity;
import com.ralvalor.android.app.ridejoy.activity.article.RjArticleCommentReplyListActivity;
import com.ralvalor.android.app.ridejoy.activity.article.RjHomeArticleDetailActivity;
import com.ralvalor.android.app.ridejoy.activity.base.RjHomeActivity;
import com.ralvalor.android.app.ridejoy.activity.base.RjHomeSearchActivity;
import com.ralvalor.android.app.ridejoy.article.Article;
import com.ralvalor.android.app.ridejoy.article.Comment;
import com.ralvalor.android.app.ridejoy.fragment.home.*;
import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.api.RideJoyApi;
import com.ralvalor.android.app.ridejoy.util.prefs.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** Issue 4: start, home tabs, push prompt, update check, info modules; read, like, comment, reply, share, search. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class InfoArticleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Running before and after each test keeps a login from reaching the next one, since
     * AccountManager.instance is shared.
     */
    @Before
    @After
    public void loggedOut() {
        AccountManager.instance.logout();
    }

    @Test
    public void startShowsWelcomeThenHomeAndALoginOutlivesARestart() {
        Activity welcome = launch();
        // The welcome screen must show its background image.
        assertNotNull(((ImageView) welcome.findViewById(R.id.welcome_bg_view)).getDrawable());
        // The welcome screen asks for home on its own, and next waits for that request.
        Activity home = next();
        assertTrue(home instanceof RjHomeActivity && welcome.isFinishing());
        assertTrue(texts(home).containsAll(Arrays.asList("资讯", "24h", "VIP", "我的")));
        logIn(home, "13800000002", "ride1234");

        // the process dies (its static state goes), the stored preferences stay, a new Application starts
        for (String field : new String[]{"token", "userProfile"}) ReflectionHelpers.setStaticField(AccountManager.class, field, null);
        RjApplication restarted = new RjApplication();
        // attach is the Application's hidden hook for its base context. Calling it before onCreate
        // sets the new instance up the way the system does.
        ReflectionHelpers.callInstanceMethod(restarted, "attach", ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();
        // After onCreate, the stored token counts as a login, and a login is also in progress.
        assertTrue(AccountManager.instance.isLoggedIn() && AccountManager.instance.isLoggingIn());
        launch();
        // launch forgets the old activities, and the welcome screen then goes to home.
        assertTrue(next() instanceof RjHomeActivity);
        assertEquals("晨骑阿青", AccountManager.instance.getUser().getName());
    }

    @Test
    public void welcomeWaitsForTheLoginTwiceAtMost() {
        // Forcing loggingIn makes the welcome screen wait on a login that never ends.
        ReflectionHelpers.setStaticField(AccountManager.class, "loggingIn", true);
        try {
            launch();
            // No start is requested at 1500 or at 3000 ms of looper time, but one is by 4500 ms.
            for (int wait = 0; wait < 2; wait++) {
                idle(1500);
                assertNull(shadowOf(app).peekNextStartedActivity());
            }
            idle(1500);
            opened(RjHomeActivity.class);
        } finally {
            ReflectionHelpers.setStaticField(AccountManager.class, "loggingIn", false);
        }
    }

    @Test
    public void tabsShowEachPageCreatedOnceAndBackTwiceWithinTwoSecondsLeaves() throws Exception {
        FragmentActivity home = home();
        Class<?>[] pages = {HomeInfoFragment.class, Home24hFragment.class, HomeVipFragment.class, MineFragment.class};
        int[] tabs = {R.id.tab_bar_item1, R.id.tab_bar_item2, R.id.tab_bar_item3, R.id.tab_bar_item4};
        List<Fragment> first = new ArrayList<>();
        for (int step = 0; step < 8; step++) {
            // Visits the tabs in the order 3, 2, 1, 0, twice. For example, step 5 gives 3 - 1 = 2.
            int i = 3 - step % 4;
            click(home, tabs[i]);
            // Fragment transactions commit asynchronously; running them here makes the hidden
            // flags current.
            home.getSupportFragmentManager().executePendingTransactions();
            List<Fragment> shown = new ArrayList<>();
            for (Fragment f : home.getSupportFragmentManager().getFragments()) if (!f.isHidden()) shown.add(f);
            assertEquals(1, shown.size());
            assertTrue(pages[i].isInstance(shown.get(0)));
            // The first round records each page. The second must show the very same instance, so a
            // tab switch hides and shows pages instead of recreating them.
            if (step < 4) first.add(shown.get(0));
            else assertSame(first.get(step - 4), shown.get(0));
        }
        assertEquals(4, home.getSupportFragmentManager().getFragments().size());

        back(home);
        assertEquals("再按一次返回键退出", lastToast());
        // The wait is 2.1 s of real time, just past the two-second window, while the looper's
        // clock does not move.
        Thread.sleep(2100);
        back(home);
        // The first press after the window only warns again.
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void pushPromptOffersTheSettingsAndEitherAnswerEndsIt() {
        // With notifications off, the home screen offers the push prompt.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        for (int answer : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // Removing pushSet makes the prompt due again for each answer.
            AppPreferences.getPrefs().edit().remove("pushSet").commit();
            home();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("打开推送？", String.valueOf(shadowOf(prompt).getTitle()));
            prompt.getButton(answer).performClick();
            // idle(0) runs what the click posted without moving the clock.
            idle(0);
            assertTrue(AppPreferences.getPrefs().getBoolean("pushSet", false));
            if (answer == DialogInterface.BUTTON_POSITIVE) {
                Intent settings = nextIntent();
                assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
                // The positive answer opens this app's details page in system settings.
                assertEquals("package:com.ralvalor.android.app.ridejoy", settings.getDataString());
            }
            home();
            // A second start shows no new prompt: the latest alert dialog is still the old one.
            assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void updateCheckOffersANewVersionUntilDeclined() {
        home();
        // The offer appears only after the backend's reply.
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题，优化评论体验", ((TextView) offer.findViewById(R.id.dialog_content_label)).getText().toString());
        offer.findViewById(R.id.dialog_confirm_btn).performClick();
        Intent download = nextIntent();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Confirming opens the download link with ACTION_VIEW.
        assertTrue(download.getDataString().endsWith("/files/ridejoy-1.4.0.apk"));

        // Reset so that the next wait sees only a new dialog.
        ShadowDialog.reset();
        home();
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();
        // Declining stores ignoreVer, and with it set a later check shows nothing, as the lines
        // below show.
        assertEquals(9, AppPreferences.getPrefs().getInt("ignoreVer", 0));
        ShadowDialog.reset();
        home();
        // Even after 1.5 s of looper time with the backend answering, no dialog appears.
        runFor(1500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void moduleChipsAndPagerStayInStepAndEachPageLoadsAndRefreshes() {
        FragmentActivity home = home();
        ViewPager pager = home.findViewById(R.id.homeInfoModuleViewPager);
        RecyclerView chips = home.findViewById(R.id.homeInfoModuleList);
        runUntil(() -> texts(home).contains("车队转会窗口：三名主力确定离队"));
        // One pager page for each of the five modules.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("头条", selectedChip(chips));
        // Pulls the list of the pager's first child, which at this point is the first module's
        // page.
        SwipeRefreshLayout pull = pull(pager.getChildAt(0).findViewById(R.id.list_view));
        runUntil(() -> !pull.isRefreshing());
        assertFalse(texts(home).contains("评测：三款入门公路车对比"));

        // Tapping chip 3 moves the pager to page 3, whose list then loads.
        chips.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        runUntil(() -> texts(home).contains("评测：碳纤维轮组值不值"));
        assertEquals("装备", selectedChip(chips));
        // In the other direction, a pager change moves the chip highlight.
        pager.setCurrentItem(1);
        runFor(300);
        assertEquals("视频", selectedChip(chips));
        click(home, R.id.search_btn);
        assertTrue(next() instanceof RjHomeSearchActivity);
    }

    @Test
    public void failedModuleLoadShowsRetryWhichRetries() {
        // The whole first load runs offline so it fails and the retry button shows. The activity
        // is handed out through the lambda's result.
        FragmentActivity home = offline(() -> {
            FragmentActivity failed = home();
            runUntil(() -> failed.findViewById(R.id.home_info_retry_btn).isShown());
            return failed;
        });
        // Back online, the retry loads the modules and hides the button.
        click(home, R.id.home_info_retry_btn);
        runUntil(() -> texts(home).contains("头条"));
        assertFalse(home.findViewById(R.id.home_info_retry_btn).isShown());
    }

    @Test
    public void readAnArticleFromTheHomeListThenARelatedOne() {
        Activity home = home();
        runUntil(() -> texts(home).contains("城市骑行道新规下月实施"));
        clickText(home, "城市骑行道新规下月实施");
        // loaded waits until the detail has put its HTML into the WebView.
        Activity detail = loaded(next());
        assertTrue(html(detail).contains("新规对骑行道的限速与通行时段作出规定"));
        // Related articles load after the body.
        runUntil(() -> texts(detail).contains("环湖公路赛第三赛段：集团冲刺决出胜负"));
        clickText(detail, "环湖公路赛第三赛段：集团冲刺决出胜负");
        assertTrue(html(loaded(next())).contains("集团冲刺"));
    }

    @Test
    public void vipArticlesSendGuestsToLogInAndOthersToThePayHint() {
        Activity home = home();
        runUntil(() -> texts(home).contains("车队转会窗口：三名主力确定离队"));
        clickText(home, "车队转会窗口：三名主力确定离队");
        // A guest tapping a VIP article is sent to login.
        assertTrue(next() instanceof RjLoginActivity);
        // Started with a VIP article and no login, the detail screen finishes at once.
        assertTrue(detail(103).isFinishing());

        logIn(home, "13800000001", "ride1234");
        clickText(home, "车队转会窗口：三名主力确定离队");
        // Logged in without VIP, the tap shows the purchase dialog and opens no screen.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.vip_purchase_btn));
        assertNull(nextIntent());
        ShadowDialog.reset();
        // Started directly, the detail screen also finishes, shows the toast and the purchase
        // dialog.
        assertTrue(detail(103).isFinishing());
        assertEquals("该文章为付费文章，需要购买VIP", lastToast());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.vip_purchase_btn));
    }

    @Test
    public void likeAndFavouriteNeedALoginAndStayOnTheServer() {
        Activity detail = loaded(detail(102));
        // Each button sends a guest to login.
        for (int button : new int[]{R.id.detail_like_btn, R.id.detail_favorite_btn}) {
            click(detail, button);
            assertTrue(next() instanceof RjLoginActivity);
        }
        // A fresh user, so this account has no like or favourite on the article yet.
        newUser(detail, "ride1234");
        int likes = number(detail, R.id.detail_like_count_label);
        for (int round = 0; round < 2; round++) {
            Activity screen = round == 0 ? detail : loaded(detail(102));
            // Round 0 likes and round 1, on a newly opened screen, unlikes. For example, with 7
            // likes the count goes to 8, then back to 7.
            int liked = likes + 1 - round;
            click(screen, R.id.detail_like_btn);
            runUntil(() -> number(screen, R.id.detail_like_count_label) == liked);
            click(screen, R.id.detail_favorite_btn);
            // The favourite icon toggles: it is selected after round 0 and plain after round 1.
            int icon = round == 0 ? R.drawable.article_detail_favorite_icon_selected : R.drawable.article_detail_favorite_icon;
            runUntil(() -> favourite(screen) == icon);
            // A newly opened detail reads the server's state, which proves the change was stored
            // there.
            Activity again = loaded(detail(102));
            assertEquals(liked, number(again, R.id.detail_like_count_label));
            assertEquals(icon, favourite(again));
        }
    }

    @Test
    public void commentNeedsFiveCharactersThenLeadsTheCommentList() {
        Activity detail = loaded(detail(104));
        newUser(detail, "ride1234");
        int comments = number(detail, R.id.detail_comment_count_label);
        click(detail, R.id.detail_comment_input_btn);
        // A four-character comment is refused with a toast.
        publish("四个字呀", null);
        assertEquals("评论请不要少于5个字", lastToast());
        // one press of back (its down and up) with text entered only warns
        Dialog input = ShadowDialog.getLatestDialog();
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键退出评论", lastToast());
        runFor(500);
        // After the warning the dialog is still open.
        assertTrue(input.isShowing());
        // A long enough comment is posted and the count rises by one.
        publish("站立摇车很实用", "评论成功");
        assertEquals(comments + 1, number(detail, R.id.detail_comment_count_label));

        click(detail, R.id.detail_comment_btn);
        Activity list = next();
        // The newest comment comes first in the list.
        runUntil(() -> list(list).getAdapter().getItemCount() == comments + 1);
        assertEquals("站立摇车很实用", rows(list).get(0));
    }

    @Test
    public void firstCommentShowsOnAnEmptyListAndPagesHoldTwenty() {
        // Article 111 starts with no comments.
        Activity list = start(new Intent(app, RjArticleCommentListActivity.class).putExtra("data", article(111)));
        runFor(500);
        assertEquals(0, list(list).getAdapter().getItemCount());
        newUser(list, "ride1234");
        click(list, R.id.comment_input_btn);
        publish("报名开启了吗？", "评论成功");
        // The first comment shows without a reload.
        assertEquals(List.of("报名开启了吗？"), rows(list));

        for (int i = 1; i <= 20; i++) {
            String text = "第" + i + "条评论内容";
            // Twenty more comments are posted through the API, 21 in all.
            call(() -> RideJoyApi.INSTANCE.setComment(111, text, ANSWER, ANSWER));
        }
        UltimateRecyclerView view = list.findViewById(R.id.list_view);
        pull(view);
        // A page holds 20 rows, newest first, so the first comment is left for page two.
        runUntil(() -> list(list).getAdapter().getItemCount() == 20);
        assertEquals("第20条评论内容", rows(list).get(0));
        // loadMoreEnabled is the list's private flag; it is on after a full page.
        assertTrue(ReflectionHelpers.getField(view, "loadMoreEnabled"));
        // a failed second page is asked for again by the next scroll to the end
        offline(() -> {
            // Scrolling to the last row asks for page two, which fails while offline.
            list(list).scrollToPosition(19);
            runFor(300);
            return null;
        });
        // Scrolling away and back asks for the page again, now online.
        list(list).scrollToPosition(0);
        runFor(300);
        list(list).scrollToPosition(19);
        runUntil(() -> list(list).getAdapter().getItemCount() == 21);
        // The short second page turns load-more off.
        assertFalse(ReflectionHelpers.getField(view, "loadMoreEnabled"));
        // The first comment is now the last row.
        list(list).scrollToPosition(20);
        runFor(300);
        assertTrue(rows(list).contains("报名开启了吗？"));
    }

    @Test
    public void replyShowsOnTopAndTheReplyListHandsTheCommentBack() {
        Activity list = start(new Intent(app, RjArticleCommentListActivity.class).putExtra("data", article(109)));
        newUser(list, "ride1234");
        click(list, R.id.comment_input_btn);
        publish("轮组怎么选更好", "评论成功");
        // The comment's id is read from the adapter's private items list, whose first entry is the
        // newest.
        int commentId = ReflectionHelpers.<List<Comment>>getField(list(list).getAdapter(), "items").get(0).getCommentId();
        for (int i = 1; i <= 5; i++) {
            String text = "第" + i + "条回复内容";
            // Five replies are posted through the API.
            call(() -> RideJoyApi.INSTANCE.setReply(commentId, text, ANSWER, ANSWER));
        }
        pull(list.findViewById(R.id.list_view));
        // After a refresh the row shows the reply count.
        runUntil(() -> "5".equals(label(list, R.id.reply_count_label)));
        click(list, R.id.reply_btn);
        // A reply made from the list shows at once and raises the count to 6.
        publish("看重量和刚性", "回复成功");
        assertEquals("6", label(list, R.id.reply_count_label));
        assertTrue(texts(list).contains("看重量和刚性"));

        click(list, R.id.more_reply_btn);
        Activity replies = next();
        // The reply list shows all six replies.
        runUntil(() -> list(replies).getAdapter().getItemCount() == 6);
        click(replies, R.id.comment_input_btn);
        publish("还要看预算", "回复成功");
        assertEquals("还要看预算", rows(replies).get(0));
        back(replies);
        // Back on the comment list, the reply list's result updates the row: the count is 7 and
        // the new reply shows.
        returnResult(list, replies);
        runFor(300);
        assertEquals("7", label(list, R.id.reply_count_label));
        assertTrue(texts(list).contains("还要看预算"));
    }

    @Test
    public void replyListPagesAfterAPostedReplyAndAFailedPage() {
        Activity list = start(new Intent(app, RjArticleCommentListActivity.class).putExtra("data", article(110)));
        newUser(list, "ride1234");
        click(list, R.id.comment_input_btn);
        publish("六场比赛都想去看", "评论成功");
        Comment comment = ReflectionHelpers.<List<Comment>>getField(list(list).getAdapter(), "items").get(0);
        // 21 replies, one more than a page holds.
        for (int i = 1; i <= 21; i++) {
            String text = "第" + i + "条回复内容";
            call(() -> RideJoyApi.INSTANCE.setReply(comment.getCommentId(), text, ANSWER, ANSWER));
        }
        Activity replies = start(new Intent(app, RjArticleCommentReplyListActivity.class).putExtra("data", comment));
        RecyclerView rows = list(replies);
        // The first page holds 20.
        runUntil(() -> rows.getAdapter().getItemCount() == 20);
        click(replies, R.id.comment_input_btn);
        // The posted reply goes on top, so 21 rows show, and the server's paging shifts by one.
        publish("还要看天气", "回复成功");
        // The page request made offline fails.
        offline(() -> {
            rows.scrollToPosition(20);
            runFor(300);
            return null;
        });
        rows.scrollToPosition(0);
        runFor(300);
        rows.scrollToPosition(20);
        // the server's second page now starts with the last reply of the first
        runUntil(() -> rows.getAdapter().getItemCount() == 23);
        rows.scrollToPosition(22);
        runFor(300);
        // The last row, 22, holds the oldest reply.
        assertEquals("第1条回复内容", label(rows.findViewHolderForAdapterPosition(22).itemView, R.id.cell_content));
    }

    @Test
    public void shareReachesWeChatAndWeiboWhoseResultShowsOnTheDetail() {
        // The controller is kept so that a new intent can be delivered later.
        ActivityController<RjHomeArticleDetailActivity> controller = Robolectric.buildActivity(RjHomeArticleDetailActivity.class,
                new Intent(app, RjHomeArticleDetailActivity.class).putExtra("data", article(101))).setup();
        Activity detail = loaded(controller.get());
        for (int choice : new int[]{R.id.pyq_btn, R.id.wechat_btn, R.id.weibo_btn}) {
            click(detail, R.id.detail_share_btn);
            Dialog menu = ShadowDialog.getLatestDialog();
            menu.findViewById(choice).performClick();
            // Each choice closes the menu.
            assertFalse(menu.isShowing());
        }
        // WeChat is another app, absent here: only Weibo's stand-in answers, back to this screen
        Intent weibo = opened(RjHomeArticleDetailActivity.class);
        assertNull(nextIntent());
        // newIntent delivers that reply to the screen, which shows its outcome as a toast.
        controller.newIntent(weibo);
        assertEquals("分享失败", lastToast());
    }

    @Test
    public void searchShowsMatchesPagesDropsStaleRepliesAndOpensAnArticle() {
        Activity home = home();
        click(home, R.id.search_btn);
        Activity search = next();
        View hint = search.findViewById(R.id.no_result_hint);
        type(search, R.id.search_edit_view, "没有这样的文章");
        // A query with no match shows the empty hint.
        runUntil(hint::isShown);
        type(search, R.id.search_edit_view, "环湖");
        // Typing and then clearing: the reply to the dropped query must fill neither the list nor
        // the hint.
        type(search, R.id.search_edit_view, "");
        runFor(500);
        assertFalse(texts(search).contains("环湖公路赛第三赛段：集团冲刺决出胜负") || hint.isShown());

        type(search, R.id.search_edit_view, "：");
        UltimateRecyclerView view = search.findViewById(R.id.list_view);
        runUntil(() -> list(search).getAdapter().getItemCount() == 13);
        list(search).scrollToPosition(12);
        // Scrolling to the last match finds no further page, so load-more turns off and the count
        // stays at 13.
        runUntil(() -> !(boolean) ReflectionHelpers.getField(view, "loadMoreEnabled"));
        assertEquals(13, list(search).getAdapter().getItemCount());
        type(search, R.id.search_edit_view, "评测");
        // A new query replaces the results.
        runUntil(() -> texts(search).containsAll(List.of("评测：三款入门公路车对比", "评测：碳纤维轮组值不值")));
        clickText(search, "评测：碳纤维轮组值不值");
        // The tapped result opens its detail.
        assertTrue(html(loaded(next())).contains("重量与刚性的取舍"));
    }

    // ---- helpers

    private FragmentActivity home() {
        return (FragmentActivity) start(new Intent(app, RjHomeActivity.class));
    }

    /**
     * Exactly one chip must show its flag view, and that chip's title is returned.
     */
    private static String selectedChip(RecyclerView chips) {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (chips.getChildAt(i).findViewById(R.id.cell_flag).isShown()) selected.add(label(chips.getChildAt(i), R.id.cell_title));
        }
        assertEquals(1, selected.size());
        return selected.get(0);
    }

    private static Article article(int id) {
        try {
            // Only id and isVip are set, and only article 103 is marked VIP.
            return new Article(new JSONObject().put("id", id).put("isVip", id == 103 ? 1 : 0));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The detail screen as the app opens it, the article under "data". */
    private Activity detail(int id) {
        return start(new Intent(app, RjHomeArticleDetailActivity.class).putExtra("data", article(id)));
    }

    private static Activity loaded(Activity detail) {
        // The detail puts its body into the WebView with loadDataWithBaseURL, so a recorded load
        // means the body has arrived.
        runUntil(() -> html(detail) != null);
        // Then 300 ms more of looper time, so what the load posted also runs.
        runFor(300);
        return detail;
    }

    private static String html(Activity detail) {
        // The WebView is the content container's first child.
        WebView web = (WebView) ((ViewGroup) detail.findViewById(R.id.content_container)).getChildAt(0);
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String label(Activity activity, int id) {
        return label(activity.getWindow().getDecorView(), id);
    }

    private static int number(Activity activity, int id) {
        // A blank label counts as zero; other non-numeric text throws.
        return label(activity, id).isEmpty() ? 0 : Integer.parseInt(label(activity, id));
    }

    private static int favourite(Activity detail) {
        // getCreatedFromResId gives the resource the button's drawable came from, for comparison
        // with the icon ids.
        return shadowOf(((ImageButton) detail.findViewById(R.id.detail_favorite_btn)).getDrawable()).getCreatedFromResId();
    }

    /** Writes in the open comment dialog and publishes; waits for the toast if one is named. */
    private static void publish(String text, String toast) {
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_view)).setText(text);
        Runnable publish = () -> input.findViewById(R.id.public_btn).performClick();
        // With no toast named, the click runs and only the 300 ms below follows.
        if (toast == null) publish.run();
        else toast(publish, toast);
        runFor(300);
    }

    private static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        // Only rows laid out as children are read, not every adapter item.
        for (int i = 0; i < list(activity).getChildCount(); i++) rows.add(label(list(activity).getChildAt(i), R.id.cell_content));
        return rows;
    }

    private static String label(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
