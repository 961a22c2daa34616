/*
 * Tests the home screen's VIP tab. Every test logs out, opens a fresh home activity on the third
 * tab and waits for the plan prices, then registers a user as needed. buyVip takes a user through
 * the pay screen with a forced Alipay answer and marks the order paid on the test server as the
 * app reads it, after which the tab swaps its pay view for VIP content. The data tests pick brands
 * in a dialog, check the saved choice in AppPreferences, and compare each chart line with the
 * series the API returns for the same brands and range.
 */
package com.ralvalor.android.app.ridejoy;

import static com.ralvalor.android.app.ridejoy.AppDriver.ANSWER;
import static com.ralvalor.android.app.ridejoy.AppDriver.call;
import static com.ralvalor.android.app.ridejoy.AppDriver.click;
import static com.ralvalor.android.app.ridejoy.AppDriver.clickText;
import static com.ralvalor.android.app.ridejoy.AppDriver.find;
import static com.ralvalor.android.app.ridejoy.AppDriver.lastToast;
import static com.ralvalor.android.app.ridejoy.AppDriver.newUser;
import static com.ralvalor.android.app.ridejoy.AppDriver.next;
import static com.ralvalor.android.app.ridejoy.AppDriver.offline;
import static com.ralvalor.android.app.ridejoy.AppDriver.opened;
import static com.ralvalor.android.app.ridejoy.AppDriver.runFor;
import static com.ralvalor.android.app.ridejoy.AppDriver.runUntil;
import static com.ralvalor.android.app.ridejoy.AppDriver.texts;
import static com.ralvalor.android.app.ridejoy.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import backend.TestBackend;

import com.alipay.sdk.app.PayTask;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.ralvalor.android.app.ridejoy.activity.account.RjLoginActivity;
import com.ralvalor.android.app.ridejoy.activity.base.RjHomeActivity;
import com.ralvalor.android.app.ridejoy.channel.Channel;
import com.ralvalor.android.app.ridejoy.channel.SeriesData;
import com.ralvalor.android.app.ridejoy.fragment.home.HomeVipFragment;
import com.ralvalor.android.app.ridejoy.order.Product;
import com.ralvalor.android.app.ridejoy.util.AccountManager;
import com.ralvalor.android.app.ridejoy.util.net.user.VipApi;
import com.ralvalor.android.app.ridejoy.util.prefs.AppPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The VIP tab: prices and entry, buying VIP, the VIP content and its data charts with their brands. */
@RunWith(AppTestRunner.class)
public class VipTest {
    /**
     * Both are replaced by each openTab, so after a reopen they point to the newest home activity;
     * buyVip pauses and resumes this controller to bring the screen back.
     */
    private ActivityController<RjHomeActivity> controller;
    private Activity home;

    @Before
    public void logOut() {
        AccountManager.instance.logout();
        openTab();
        // The yearly price appearing shows the plans have loaded, so every test starts from a
        // filled tab.
        runUntil(() -> texts(home).contains("168元\n/ 年"));
    }

    private void openTab() {
        // setup() carries the activity through create, start and resume, so the tab bar can be
        // clicked at once.
        controller = Robolectric.buildActivity(RjHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), RjHomeActivity.class)).setup();
        home = controller.get();
        click(home, R.id.tab_bar_item3);
    }

    /**
     * A guest tapping buy is sent to login. A user's first pay screen is opened offline, so no
     * plans load and paying does nothing. Online, a click with no Alipay answer prepared toasts
     * failure, and an answer of "9000" with the server order still unpaid leaves the user without
     * VIP.
     */
    @Test
    public void pricesShowAGuestIsSentToLogInAndAUsersUnpaidOrdersFail() {
        assertTrue(texts(home).containsAll(List.of("18元\n/ 月", "48元\n/ 季", "开通VIP会员")));
        click(home, R.id.vip_purchase_btn);
        opened(RjLoginActivity.class);
        newUser(home, "ride1234");
        click(home, R.id.vip_purchase_btn);
        // with no plans fetched, paying orders nothing
        Activity unloaded = offline(AppDriver::next);
        runFor(300);
        clickText(unloaded, "立即支付");
        // The screen staying open is the sign that the tap did nothing.
        assertFalse(unloaded.isFinishing());
        click(home, R.id.vip_purchase_btn);
        Activity pay = next();
        runUntil(() -> texts(pay).containsAll(List.of("月度会员", "季度会员", "年度会员", "168元")));
        toast(() -> clickText(pay, "立即支付"), "支付失败");
        // Alipay answers paid, but the server's order is not: no success
        PayTask.setNextResultForTest(new HashMap<>(Map.of("resultStatus", "9000")));
        clickText(pay, "立即支付");
        runFor(2000);
        assertNotEquals("支付成功", lastToast());
        assertFalse(pay.isFinishing() || AccountManager.instance.getUser().isVip());
        // The pay view still showing confirms that the tab kept its non-VIP state too.
        assertTrue(home.findViewById(R.id.pay_view).isShown());
    }

    /**
     * Calls the private formatPriceLabel through reflection, with days and units paired by index.
     * 28 to 31 days read as a month, 84 to 93 as a season, and 360 and 365 as a year. 7, 27, 32
     * and 180 fall back to days, e.g. 31 gives "18元\n/ 月"; 18.0 is printed without decimals.
     */
    @Test
    public void priceUnitFollowsTheDays() throws Exception {
        Method label = HomeVipFragment.class.getDeclaredMethod("formatPriceLabel", Product.class);
        label.setAccessible(true);
        int[] days = {7, 27, 28, 31, 32, 84, 93, 180, 360, 365};
        String units = "天天月月天季季天年年";
        for (int i = 0; i < days.length; i++) {
            Product product = new Product(new JSONObject().put("days", days[i]).put("discountPrice", 18.0));
            // The message names the day count, so a failing case says which entry broke.
            assertEquals(days[i] + " days", "18元\n/ " + units.charAt(i), label.invoke(new HomeVipFragment(), product));
        }
    }

    /**
     * Tapping the third chip moves the pager to page 2 with that page's background colour; page 1
     * turns the background white and its own chip's text black.
     */
    @Test
    public void paidOrderMakesTheUserVipAndTheTabShowsVipContent() {
        buyVip();
        View chips = home.findViewById(R.id.module_list_view);
        assertTrue(texts(home).containsAll(List.of("深度", "报告", "数据", "深度：公路车市场的价格战")));
        ViewPager pages = home.findViewById(R.id.home_vip_view_pager);
        clickText(chips, "数据");
        assertEquals(2, pages.getCurrentItem());
        assertEquals(0xff1A237E, ((ColorDrawable) home.findViewById(R.id.vip_content_view).getBackground()).getColor());
        pages.setCurrentItem(1);
        // A pager change made in code still needs the looper to run before texts and colours
        // update.
        runFor(300);
        assertTrue(texts(home).contains("报告：季度骑行消费报告"));
        assertEquals(Color.WHITE, ((ColorDrawable) home.findViewById(R.id.vip_content_view).getBackground()).getColor());
        assertEquals(Color.BLACK, ((TextView) find(chips, v -> v instanceof TextView && "报告".equals(((TextView) v).getText().toString()))).getCurrentTextColor());
    }

    /**
     * No assertions: the test passes if the brand dialog lays out and a brand can be tapped on a
     * screen 120 dp wide.
     */
    @Test
    @Config(qualifiers = "w120dp")
    public void brandsFillOneALineOnANarrowScreen() {
        buyVip();
        clickText(home.findViewById(R.id.module_list_view), "数据");
        Dialog dialog = openBrands(home.findViewById(R.id.container_view));
        clickText(dialog.getWindow().getDecorView(), "轻羽");
    }

    /**
     * A fourth brand click is refused with a toast. Reset, two picks and confirm save their ids as
     * "[1,2]" and draw range 0 with 7 points of fullNum. The third range button switches to
     * dateType 2 with 12 points.
     */
    @Test
    public void dataChartsDrawTheChosenBrandsByTabAndRange() {
        buyVip();
        clickText(home.findViewById(R.id.module_list_view), "数据");
        View data = home.findViewById(R.id.container_view);
        LineChart brandChart = find(data, LineChart.class);
        // No brand is saved yet, so the chart starts with no data.
        assertNull(brandChart.getData());

        Dialog dialog = openBrands(data);
        View list = dialog.findViewById(R.id.list_view);
        for (String brand : List.of("风驰", "山野", "骁途", "轻羽")) clickText(list, brand);
        assertEquals("最多选择3个品牌", lastToast());
        dialog.findViewById(R.id.reset_btn).performClick();
        clickText(list, "风驰");
        clickText(list, "山野");
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[1,2]", AppPreferences.getPrefs().getString("brand", null));
        runUntil(() -> brandChart.getData() != null);
        assertSeries(brandChart, 0, 7, true);

        data.findViewById(R.id.time_3_btn).performClick();
        runUntil(() -> brandChart.getData().getDataSets().get(0).getEntryCount() == 12);
        assertSeries(brandChart, 2, 12, true);
        Entry entry = brandChart.getData().getDataSets().get(1).getEntryForIndex(3);
        brandChart.getMarker().refreshContent(entry, null);
        // The marker shows the line's name, then the part of the entry's data after "==", then the
        // value formatted with "###.0", e.g. 12.34 becomes "12.3".
        assertEquals("山野:\n" + ((String) entry.getData()).split("==")[1] + " : " + new DecimalFormat("###.0").format(entry.getY()),
                ((TextView) ((View) brandChart.getMarker()).findViewById(R.id.tvContent)).getText().toString());
        data.findViewById(R.id.desc_btn).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_label)).getText().toString().startsWith("关于品牌舆情"));

        // the platform tab plots num; its dialog starts from the saved brands
        home.findViewById(R.id.lingqi_info_btn).performClick();
        // The platform tab has its own chart, so it is looked up again after the switch.
        LineChart platformChart = find(data, LineChart.class);
        // Confirming without tapping a brand draws the saved ones, 风驰 and 山野.
        openBrands(data).findViewById(R.id.confirm_btn).performClick();
        runUntil(() -> platformChart.getData() != null);
        assertSeries(platformChart, 0, 7, false);

        // the saved brands are drawn when the page opens again
        openTab();
        // The new activity reads the saved brands and draws them without the dialog being opened.
        runUntil(() -> texts(home).contains("数据"));
        clickText(home.findViewById(R.id.module_list_view), "数据");
        LineChart reopened = find(home.findViewById(R.id.container_view), LineChart.class);
        runUntil(() -> reopened.getData() != null);
        assertSeries(reopened, 0, 7, true);
    }

    /**
     * Taps the data page's add button and returns the dialog once its content container is shown,
     * so callers can tap brands at once.
     */
    private static Dialog openBrands(View data) {
        find(data, v -> v.getId() == R.id.add_brand_btn).performClick();
        // The most recently shown dialog is the one the button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        runUntil(() -> dialog.findViewById(R.id.content_container).isShown());
        return dialog;
    }

    /** One line a brand (风驰, 山野) as the server gives it: fullNum (brand tab) or num (platform tab), days as MM-dd. */
    @SuppressWarnings("unchecked")
    private static void assertSeries(LineChart chart, int dateType, int points, boolean fullNum) {
        // Channels 1 and 2 match the ids saved as "[1,2]", so the API is asked for the same two
        // brands the chart shows.
        List<Channel> brands = new ArrayList<>();
        for (int id = 1; id <= 2; id++) {
            brands.add(new Channel());
            brands.get(id - 1).setId(id);
        }
        // This is the request the app itself makes, so names, order and values must match the
        // chart line by line.
        List<SeriesData> expected = (List<SeriesData>) call(() -> VipApi.INSTANCE.fetchBrandOpinions(brands, dateType, ANSWER, ANSWER));
        assertEquals(2, chart.getData().getDataSets().size());
        for (int i = 0; i < 2; i++) {
            ILineDataSet set = chart.getData().getDataSets().get(i);
            assertEquals(expected.get(i).getName(), set.getLabel());
            assertEquals(points, set.getEntryCount());
            for (int j = 0; j < points; j++) {
                SeriesData.DataPoint point = expected.get(i).getPoints().get(j);
                // Delta 0: the chart must carry the server's values unchanged.
                assertEquals(fullNum ? point.getFullNum() : point.getNum(), set.getEntryForIndex(j).getY(), 0);
            }
        }
        String day = expected.get(1).getPoints().get(points - 1).getDay();
        // The x axis drops the year: substring(5) turns a yyyy-MM-dd day into MM-dd, checked on
        // the last point of the second line.
        assertEquals(day.substring(5), chart.getXAxis().getValueFormatter().getFormattedValue(points - 1, null));
    }

    /** A new user buys VIP through the pay screen; Alipay answers paid and the server's order is paid. */
    private void buyVip() {
        newUser(home, "ride1234");
        // A new user has no VIP, so the tab shows its pay view.
        assertTrue(home.findViewById(R.id.pay_view).isShown());
        click(home, R.id.vip_purchase_btn);
        Activity pay = next();
        runUntil(() -> texts(pay).contains("年度会员"));
        // get is overridden so that reading "resultStatus" first marks the order paid on the
        // server, using the pay activity's private orderId field; the order is then paid by the
        // time the app checks it after Alipay.
        PayTask.setNextResultForTest(new HashMap<String, String>(Map.of("resultStatus", "9000")) {
            @Override
            public String get(Object key) {
                // the user pays in Alipay before the app reads its answer
                if (key.equals("resultStatus")) TestBackend.SERVER.markOrderPaid(ReflectionHelpers.getField(pay, "orderId"));
                return super.get(key);
            }
        });
        clickText(pay, "立即支付");
        // The pay screen finishes once the payment succeeds.
        runUntil(() -> pay.isFinishing());
        assertEquals("支付成功", lastToast());
        // back on the home screen before the profile has come again
        controller.pause().resume();
        // Waiting for the content view ties the checks below to the refreshed profile rather than
        // to the state before paying.
        runUntil(() -> home.findViewById(R.id.vip_content_view).isShown());
        // the year, the plan chosen at first
        assertEquals(3, AccountManager.instance.getUser().getVipStatus());
        // The pay view and the VIP content do not show together.
        assertFalse(home.findViewById(R.id.pay_view).isShown());
        // The first VIP page's article loads separately, so buyVip waits for it before returning.
        runUntil(() -> texts(home).contains("深度：公路车市场的价格战"));
    }
}
