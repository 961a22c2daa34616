/*
 * Tests of the home screen's 24h tab, driven through AppDriver against the test backend. Each test
 * starts logged out on the home activity, switches to the second tab and waits for a known feed
 * item, so the feed's first load has arrived. The tests cover switching between the two pages, the
 * feed's refresh, link and share menu, and the race calendar's week pager with its month loading.
 * They also cover how the web page screen handles back and close. SHARE is the backend URL with
 * service_root/ swapped for share/, the prefix the app's links are checked against.
 */
package com.ralvalor.android.app.ridejoy;

import static com.ralvalor.android.app.ridejoy.AppDriver.back;
import static com.ralvalor.android.app.ridejoy.AppDriver.click;
import static com.ralvalor.android.app.ridejoy.AppDriver.clickText;
import static com.ralvalor.android.app.ridejoy.AppDriver.find;
import static com.ralvalor.android.app.ridejoy.AppDriver.nextIntent;
import static com.ralvalor.android.app.ridejoy.AppDriver.opened;
import static com.ralvalor.android.app.ridejoy.AppDriver.pull;
import static com.ralvalor.android.app.ridejoy.AppDriver.runFor;
import static com.ralvalor.android.app.ridejoy.AppDriver.runUntil;
import static com.ralvalor.android.app.ridejoy.AppDriver.start;
import static com.ralvalor.android.app.ridejoy.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.TestBackend;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.ralvalor.android.app.ridejoy.activity.base.RjHomeActivity;
import com.ralvalor.android.app.ridejoy.activity.base.RjWebViewActivity;
import com.ralvalor.android.app.ridejoy.util.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

/** The 24h tab: its two pages, the real-time feed, the race schedule and the web page they open. */
@RunWith(AppTestRunner.class)
public class Home24hTest {
    private static final String SHARE = TestBackend.SERVER.baseUrl().replace("service_root/", "share/");
    private Activity home;

    @Before
    public void openTab() {
        // Logging out first keeps a login left by another test from changing what the tab shows.
        AccountManager.instance.logout();
        home = start(new Intent(RuntimeEnvironment.getApplication(), RjHomeActivity.class));
        click(home, R.id.tab_bar_item2);
        runUntil(() -> texts(home).contains("爬坡段进攻，领先集团剩下十二人。"));
    }

    @Test
    public void buttonsAndSwipeSwitchPages() {
        ViewPager pager = home.findViewById(R.id.home_24h_view_pager);
        assertTab(0);
        click(home, R.id.home_24h_schedule_btn);
        assertEquals(1, pager.getCurrentItem());
        assertTab(1);
        pager.setCurrentItem(0);
        assertTab(0);
    }

    /**
     * Checks both buttons and both underlines, so exactly the one at index is highlighted. Colors
     * are compared as full ARGB ints.
     */
    private void assertTab(int index) {
        TextView[] buttons = {home.findViewById(R.id.home_24h_real_time_btn), home.findViewById(R.id.home_24h_schedule_btn)};
        View[] lines = {home.findViewById(R.id.home_24h_real_time_selector_line), home.findViewById(R.id.home_24h_schedule_selector_line)};
        for (int i = 0; i < 2; i++) {
            assertEquals(i == index ? 0xffffffff : 0xff999999, buttons[i].getCurrentTextColor());
            assertEquals(i == index ? View.VISIBLE : View.INVISIBLE, lines[i].getVisibility());
        }
    }

    @Test
    public void feedRefreshesOpensItsLinkAndShares() {
        // The feed is the first UltimateRecyclerView shown under the pager, which is page 0's list
        // while page 0 is current.
        UltimateRecyclerView list = find(home.findViewById(R.id.home_24h_view_pager), UltimateRecyclerView.class);
        SwipeRefreshLayout refresh = find(list, SwipeRefreshLayout.class);
        pull(refresh);
        // The wait ends when the app clears the spinner after handling the reply.
        runUntil(() -> !refresh.isRefreshing());
        assertTrue(texts(home).containsAll(List.of("第三赛段冲线，集团冲刺决出胜负。 查看原文", "爬坡段进攻，领先集团剩下十二人。")));

        TextView linked = (TextView) find(list, v -> v instanceof TextView && ((TextView) v).getText().toString().endsWith("查看原文"));
        ((Spanned) linked.getText()).getSpans(0, linked.length(), ClickableSpan.class)[0].onClick(linked);
        assertEquals(SHARE + "101", opened(RjWebViewActivity.class).getStringExtra("url"));

        // Each row has its own share button, so it is looked up from the row holding the tapped
        // text.
        row(linked).findViewById(R.id.cell_share_btn).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("第三赛段冲线，集团冲刺决出胜负。", ((TextView) share.findViewById(R.id.dialog_title)).getText().toString());
        share.findViewById(R.id.weibo_btn).performClick();
        // The menu closes as soon as a choice is made.
        assertFalse(share.isShowing());
        // the Weibo stand-in hands the activity back its result: the share went out and failed
        assertEquals(2, nextIntent().getIntExtra("com.sina.weibo.sdk.share.result", -1));
    }

    @Test
    public void scheduleShowsADaysRacesOpensThemAndLoadsAnotherMonth() {
        click(home, R.id.home_24h_schedule_btn);
        // The schedule page is reached as the parent of the view with id header.
        View page = (View) home.findViewById(R.id.home_24h_view_pager).findViewById(R.id.header).getParent();
        TextView label = page.findViewById(R.id.cell_date_label);
        ViewPager weeks = page.findViewById(R.id.cell_list_view);
        LocalDate today = LocalDate.now();
        // Once the schedule has set its current day, the label reads today in ISO form.
        runUntil(() -> label.getText().toString().equals(today.toString()));

        LocalDate tenth = today.withDayOfMonth(10);
        // Counts whole weeks between the Sundays that start the two weeks. For example, if today
        // is Thursday the 24th, then the 10th is a Thursday too; the Sundays are 14 days apart, so
        // offset is -2.
        int offset = (int) ChronoUnit.WEEKS.between(sunday(today), sunday(tenth));
        int week = weeks.getCurrentItem() + offset;
        weeks.setCurrentItem(week);
        // Gives the pager and the newly current week time to settle before a day on it is tapped.
        runFor(500);
        clickText(weeks, "10");
        runUntil(() -> texts(home).contains("山城爬坡赛"));
        assertEquals(tenth.toString(), label.getText().toString());
        assertTrue(texts(home).containsAll(List.of("GC：王峰", "赛段：单日赛", "山城")));

        TextView name = (TextView) find(page, v -> v.getId() == R.id.race_name_label);
        name.performClick();
        // Tapping the race name opens that race's page.
        assertEquals(SHARE + "110", nextIntent().getStringExtra("url"));
        row(name).findViewById(R.id.live_btn).performClick();
        // The live button opens a different page from the one the name opens.
        assertEquals(SHARE + "101", nextIntent().getStringExtra("url"));

        // two weeks back is the month before: its races are asked for, and it has none
        weeks.setCurrentItem(week - 2);
        // The empty-day hint shows once the earlier month's reply, with no races, has been
        // handled.
        runUntil(() -> page.findViewById(R.id.race_hint).isShown());
        // The label follows the pager to the same weekday two weeks earlier.
        assertEquals(tenth.minusWeeks(2).toString(), label.getText().toString());
        assertFalse(texts(home).contains("山城爬坡赛"));
        weeks.setCurrentItem(week);
        runUntil(() -> texts(home).contains("山城爬坡赛"));

        SwipeRefreshLayout refresh = page.findViewById(R.id.header);
        pull(refresh);
        runFor(300);
        // Within 300 ms of looper time the refresh has ended and the races are still listed.
        assertFalse(refresh.isRefreshing());
        assertTrue(texts(home).contains("山城爬坡赛"));

        // a day tapped on the week built beside the shown one (as on page 0 before the jump to
        // today) stays chosen when that week shows
        View weekBefore = find(weeks, v -> v.getParent() == weeks && v.getLeft() == weeks.getScrollX() - weeks.getWidth());
        // Taps that week's first clickable view in child order.
        find(weekBefore, View::hasOnClickListeners).performClick();
        weeks.setCurrentItem(week - 1);
        runFor(300);
        // When that week becomes current, the label shows its Sunday, the day tapped earlier.
        assertEquals(sunday(tenth).minusWeeks(1).toString(), label.getText().toString());
    }

    @Test
    public void webPageLoadsGoesBackThroughItsHistoryThenCloses() {
        // Started directly with the url extra that the app's own links carry.
        Activity web = start(new Intent(home, RjWebViewActivity.class).putExtra("url", SHARE + "101"));
        WebView view = find(web.findViewById(R.id.web_view_container), WebView.class);
        assertEquals(SHARE + "101", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        View progress = web.findViewById(R.id.navigation_progress);
        // Progress values are sent straight to the chrome client the screen installed, as the
        // WebView would send them.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertTrue(progress.isShown());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        // The bar is checked only after a full second of looper time, so any delayed hide has run.
        runFor(1000);
        assertFalse(progress.isShown());

        // a link on the page leads to another one
        shadowOf(view).pushEntryToHistory(SHARE + "101");
        shadowOf(view).pushEntryToHistory(SHARE + "102");
        View close = web.findViewById(R.id.rj_navigation_close_btn);
        // With two history entries, back goes one step back in the page instead of closing the
        // screen.
        back(web);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // After going back the close button shows, and one tap on it finishes the screen.
        assertTrue(close.isShown());
        assertFalse(web.isFinishing());
        close.performClick();
        assertTrue(web.isFinishing());
    }

    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static LocalDate sunday(LocalDate date) {
        // previousOrSame keeps a Sunday as it is. For example, Thursday the 10th gives Sunday the
        // 6th.
        return date.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
    }
}
