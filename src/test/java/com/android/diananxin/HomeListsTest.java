/*
 * Exercises the home tab and the screens it reaches: banner and shortcuts, announcements, the
 * embedded web page, devices, alarm records, unhandled alarms, the hazard board and its readings,
 * plus a few shared utilities. Tests log in, open a screen, wait for rows, then assert rendered
 * texts, started intents and the request strings recorded by the test server. The paging tests
 * share loadMore and rest, which send the scroll-idle events a user stopping at the end of a list
 * would produce. The month field holds the current month as yyyyMM, which the month-scoped alarm
 * and hazard requests must carry.
 */
package com.android.diananxin;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.circle.MainActivity;
import com.android.circle.SampleApplicationLike;
import com.android.circle.util.DateUtil;
import com.android.circle.util.DateUtils;
import com.android.circle.util.NumberValidator;
import com.android.circle.view.AutoScrollViewPager;
import com.android.circle.view.LoadMoreListView;
import com.android.circle.view.LoadingDialog;
import com.android.circle.view.SwipeDeleteListView;
import com.android.common.view.DatePickerHelper;
import com.android.common.view.RecyclerViewUpRefresh;
import com.android.common.view.RefreshLayout;
import com.android.diananxin.home.activity.BaojingChuLiHistoryActivity;
import com.android.diananxin.home.activity.BaojingWeiChuLiActivity;
import com.android.diananxin.home.activity.EngineerListActivity;
import com.android.diananxin.home.activity.EquipmentOnlineListActivity;
import com.android.diananxin.home.activity.GonggaoListActivity;
import com.android.diananxin.home.activity.JiuyunaActivity;
import com.android.diananxin.home.activity.MessageDeatialActivity;
import com.android.diananxin.home.activity.RepairListActivity;
import com.android.diananxin.home.activity.YinHuanPaoGuangTaiActivity;
import com.android.diananxin.home.activity.YinhuanDetailActivity;
import com.android.diananxin.home.launch.ZhangHaoMiMaActivity;
import com.android.diananxin.home.model.GuangGaoModel;
import com.android.diananxin.home.model.MessageModel;
import com.android.diananxin.home.model.YinHuanModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 首页、公告、网页、设备、报警记录、未处理报警、隐患曝光台和隐患读数
 */
public class HomeListsTest extends AppTestBase {
    /**
     * Computed when the test instance is built: four year digits followed by the two-digit month,
     * the same form the time request parameter uses.
     */
    private final String month = new SimpleDateFormat("yyyyMM").format(new Date());

    @Test
    public void homeBannerAdvancesAndOpensAnnouncementAndShortcutsOpenScreens() {
        MainActivity main = login("admin", "123456");
        click(main, R.id.main_area_zhuye);
        ViewPager banner = main.findViewById(R.id.view_pager);
        waitFor("轮播图", () -> banner.getAdapter() != null);
        // One announcement request fills all 10 banner pages.
        assertEquals(10, banner.getAdapter().getCount());
        assertEquals(1, requests("announcement.ashx list {}"));
        waitFor("轮播图片", () -> requests("12.jpg") > 0 && requests("11.jpg") > 0);
        // The auto-scroll timer must move the banner from page 0 to page 1 on its own.
        waitFor("自动翻页", () -> banner.getCurrentItem() == 1);
        // The page is picked by the announcement id in its tag rather than by position, since the
        // banner has already moved.
        click(pageAt(banner, "11"));
        ZhangHaoMiMaActivity web = next(main, ZhangHaoMiMaActivity.class);
        assertEquals("公告详情", texts(web.findViewById(R.id.tv_main_title)).replace("|", ""));
        assertEquals("http://m.firealarm.example/notice.aspx?id=11", shadowOf((WebView) web.findViewById(R.id.bridge_web_view)).getLastLoadedUrl());

        // ids and screens pair up by index (7 each); the scrolling text area and the hazard
        // shortcut both open the hazard board.
        int[] ids = {R.id.home_img_gonggao, R.id.home_img_baojing, R.id.home_img_jiuyuan, R.id.home_img_renzheng,
                R.id.home_img_shebei, R.id.home_img_yinhuan, R.id.area_tvScroll};
        Class<?>[] screens = {GonggaoListActivity.class, BaojingChuLiHistoryActivity.class, JiuyunaActivity.class,
                EngineerListActivity.class, EquipmentOnlineListActivity.class, YinHuanPaoGuangTaiActivity.class, YinHuanPaoGuangTaiActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            // getNextStartedActivity removes each intent, so every pass checks only the screen its
            // own click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        click(main, R.id.main_area_message); // 隐藏首页，停止轮播计时
    }

    @Test
    public void homeBannerTimerEndsWithTheScreen() {
        login("admin", "123456");
        // The baseline is taken after login, so only timers started by the new screen's home tab
        // are counted.
        long before = timers();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        click(screen.get(), R.id.main_area_zhuye);
        waitFor("轮播计时", () -> timers() > before);
        // Taking the screen through pause, stop and destroy must end its banner timer thread,
        // bringing the count back to the baseline.
        screen.pause().stop().destroy();
        waitFor("轮播计时结束", () -> timers() == before);
    }

    private static long timers() {
        // java.util.Timer names its threads "Timer-" plus a serial number when no name is given,
        // so the prefix counts live timers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private static View pageAt(ViewPager pager, String id) {
        // Only pages currently laid out as children are searched; an id not found among them ends
        // in an AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GuangGaoModel model = (GuangGaoModel) pager.getChildAt(i).getTag(R.id.item_pager);
            if (model != null && id.equals(model.getId())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("没有这一页: " + id);
    }

    @Test
    public void announcementsPageToTheEndShowEmptyTextAndOpenWebPage() {
        GonggaoListActivity list = open(GonggaoListActivity.class);
        RecyclerViewUpRefresh rows = list.findViewById(R.id.listView);
        waitFor("公告", () -> rows.getChildCount() > 1);
        // The newest announcement is first, shown as title then date.
        assertTrue(texts(rows.getChildAt(0)).startsWith("高温天气配电设备运行提示|2024-06-20|"));
        waitFor("公告图片", () -> requests("12.jpg") > 0);
        click(rows.getChildAt(0));
        ZhangHaoMiMaActivity web = next(list, ZhangHaoMiMaActivity.class);
        assertEquals("公告详情", texts(web.findViewById(R.id.tv_main_title)).replace("|", ""));
        // Opening a row passes the notice page through the "path" extra, and the repair-record
        // button stays hidden for announcements.
        assertEquals("http://m.devicecloud.example/notice.aspx?id=12", web.getIntent().getStringExtra("path"));
        assertFalse(web.findViewById(R.id.tv_weihujilu).isShown());
        loadMore(rows, "page=2");
        // After page two the adapter holds 13 items, footer included.
        waitFor("第二页", () -> rows.getAdapter().getItemCount() == 13);
        settle();
        assertEquals("第二页加载中又停一次，不该再要第三页", 0, requests("page=3"));
        loadMore(rows, "page=3");
        settle();
        // Another idle event after the last page must not request a fourth page.
        rows.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        settle();
        assertEquals(0, requests("page=4"));

        failedRefresh(list, "announcements", "announcement.ashx list {page=1}");
        // A failed refresh keeps the 13 items already shown.
        assertEquals(13, rows.getAdapter().getItemCount());
        server.state().getJSONArray("announcements").clear();
        ((RefreshLayout) list.findViewById(R.id.sl_refresh)).startRefresh();
        // With the table emptied, a fresh refresh shows the no-data area and its message.
        waitFor("没有公告", () -> list.findViewById(R.id.area_nodata).isShown());
        assertEquals("没有公告信息", texts(list.findViewById(R.id.area_nodata)).replace("|", ""));
    }

    /** 用户停一会儿：下拉头收回，列表静止 */
    private static void rest() {
        settle();
        settle();
    }

    /** 像用户一样滑到底：列表停下时触发加载更多 */
    private void loadMore(RecyclerViewUpRefresh rows, String page) {
        // The last adapter position is the footer, so this scroll puts the list where an idle
        // event should load the next page.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        pump();
        rows.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        rows.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE); // 这一页还在加载时又停了一次
        waitForRequest(page);
    }

    @Test
    public void webPageShowsTitleGoesBackClosesAndOpensRepairRecords() {
        MainActivity main = login("admin", "123456");
        String url = "http://m.app-service.example/details.aspx?serialid=DAX1003";
        // The start helper receives title, URL, type "-1" and device serial; the top bar then
        // shows the title and the repair-record button.
        ZhangHaoMiMaActivity.start(main, "设备详情", url, "-1", "DAX1003");
        ZhangHaoMiMaActivity web = next(main, ZhangHaoMiMaActivity.class);
        assertEquals("设备详情|维护记录|", texts(web));
        // A LoadingDialog built on the same layout must show the message set on its message view
        // as its only text.
        LoadingDialog loading = new LoadingDialog(web, R.layout.zidingyidialog, R.style.Theme_dialog);
        ((TextView) loading.findViewById(R.id.message)).setText("加载中,请稍后...");
        loading.show();
        assertEquals("加载中,请稍后...|", texts(loading.getWindow().getDecorView()));
        loading.dismiss();
        WebView view = web.findViewById(R.id.bridge_web_view);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertTrue(web.findViewById(R.id.pb_top).isShown());
        // The shadow WebView loads nothing itself, so the history entry and the page-finished
        // callback are fed in by hand.
        shadowOf(view).pushEntryToHistory(url);
        finished(view);
        // The top progress bar stays visible until the page finishes, and the close button stays
        // hidden while only one page is in history.
        assertFalse(web.findViewById(R.id.pb_top).isShown());
        assertFalse(web.findViewById(R.id.tv_close).isShown());
        click(find(web, "维护记录"));
        next(web, RepairListActivity.class);
        // Repair records are requested for the serial that the web screen was opened with.
        waitForRequest("repair.ashx list {eid=E01, page=1, serialid=DAX1003, userid=1001}");

        follow(view, "http://m.app-service.example/repair.aspx?serialid=DAX1003");
        // After a followed link there are two history entries, so the close button appears.
        assertTrue(web.findViewById(R.id.tv_close).isShown());
        click(web, R.id.iv_go_back);
        // With history to return to, back calls goBack once and keeps the screen open; after the
        // page finishes on the first entry, back finishes the activity.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        finished(view);
        assertFalse(web.findViewById(R.id.tv_close).isShown());
        click(web, R.id.iv_go_back);
        assertTrue(web.isFinishing());

        // Reopening with the same intent replays the same extras on a new instance, whose close
        // button finishes it directly from the second page.
        ZhangHaoMiMaActivity again = open(ZhangHaoMiMaActivity.class, web.getIntent());
        WebView view2 = again.findViewById(R.id.bridge_web_view);
        shadowOf(view2).pushEntryToHistory(url);
        follow(view2, "http://m.app-service.example/repair.aspx?serialid=DAX1003");
        click(again.findViewById(R.id.tv_close));
        assertTrue(again.isFinishing());
    }

    /** 网页里点了一个链接：新页面进了历史，加载完 */
    private static void follow(WebView view, String link) {
        // Loads the link, adds it to the shadow history, then fires the page-finished callback.
        view.loadUrl(link);
        shadowOf(view).pushEntryToHistory(link);
        finished(view);
    }

    /** 网页加载完成 */
    private static void finished(WebView view) {
        // Calls the client the screen registered with the last loaded URL, which is how the screen
        // learns a load ended.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void devicesFilterByTypeShowOnlineStateAndOpenDevicePage() {
        login("admin", "123456");
        EquipmentOnlineListActivity list = open(EquipmentOnlineListActivity.class);
        RecyclerViewUpRefresh rows = list.findViewById(R.id.listView);
        waitFor("设备", () -> rows.getChildCount() > 1);
        assertTrue(requests("device.ashx gettype") > 0);
        // The default type filter (bqid=1) is sent on the first device request.
        assertEquals(1, requests("device.ashx list {bqid=1, eid=E01, page=1, userid=1001}"));
        assertEquals("智能空开", texts(list.findViewById(R.id.tv_main_title)).replace("|", ""));
        assertEquals("DAX1002|", texts(rows.getChildAt(0)));
        assertEquals("DAX1004|", texts(rows.getChildAt(1)));
        // The child count is 3: two devices plus the footer.
        assertEquals(3, rows.getChildCount()); // 两台 + 底部

        // The list is left to settle before the title is clicked.
        rest();
        click(list, R.id.tv_main_title);
        ListView types = list.findViewById(R.id.list_check);
        assertTrue(types.isShown());
        // The title toggles the type list; the fourth entry selects all devices.
        assertEquals("智能空开|电气火灾监控|漏电保护|所有装置|", texts(types));
        click(list, R.id.tv_main_title);
        assertFalse(types.isShown());
        click(list, R.id.tv_main_title);
        // Position 3 selects all devices, so the next request omits bqid and shows 4 devices +
        // footer = 5 children.
        types.performItemClick(types.getChildAt(3), 3, 3);
        assertFalse(types.isShown());
        waitForRequest("device.ashx list {eid=E01, page=1, userid=1001}");
        waitFor("所有装置", () -> rows.getChildCount() == 5);
        assertEquals("所有装置", texts(list.findViewById(R.id.tv_main_title)).replace("|", ""));
        View offline = find(rows, "DAX1003");
        // The row holding an offline serial (parent of its text) uses the offline drawable, while
        // the first row uses the online one.
        assertEquals(R.mipmap.dax_lixian, shadowOf(((View) offline.getParent()).findViewById(R.id.state_iv).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.dax_zaixian, shadowOf(rows.getChildAt(0).findViewById(R.id.state_iv).getBackground()).getCreatedFromResId());

        click((View) offline.getParent());
        ZhangHaoMiMaActivity web = next(list, ZhangHaoMiMaActivity.class);
        // A device row opens the web screen with type "-1", its serial as id, and a details URL
        // for that serial.
        assertEquals("-1", web.getIntent().getStringExtra("type"));
        assertEquals("DAX1003", web.getIntent().getStringExtra("id"));
        assertEquals("http://m.app-service.example/details.aspx?serialid=DAX1003", web.getIntent().getStringExtra("path"));
        assertEquals("设备详情|维护记录|", texts(web));
    }

    @Test
    public void alarmHistoryListsHandledAlarmsPagesAndOpensUnhandled() {
        login("admin", "123456");
        BaojingChuLiHistoryActivity list = open(BaojingChuLiHistoryActivity.class);
        RecyclerViewUpRefresh rows = list.findViewById(R.id.listView);
        waitFor("处理记录", () -> rows.getChildCount() > 1);
        assertEquals(1, requests("alarm.ashx getrepair {eid=E01, page=1, userid=1001}"));
        // The first fixture record is dated in the current month, so the expected timestamp is
        // built from month as yyyy-MM.
        String ym = month.substring(0, 4) + "-" + month.substring(4);
        assertEquals("张工|" + ym + "-01 10:00:00|漏电报警|DAX1002 / 隐患已排除|更换漏电开关|", texts(rows.getChildAt(0)));
        assertEquals("李明|2024-05-21 10:00:00|通讯故障|DAX1003 / 隐患待排除|通讯模块待更换|", texts(rows.getChildAt(1)));
        // The number of photo slots shown follows each record's pictures: the first row shows the
        // second slot but not the third, and the second row shows no second slot.
        assertTrue(rows.getChildAt(0).findViewById(R.id.image_2).isShown());
        assertFalse(rows.getChildAt(0).findViewById(R.id.image_3).isShown());
        assertFalse(rows.getChildAt(1).findViewById(R.id.image_2).isShown());
        waitFor("头像和图片", () -> requests("1001.jpg") > 0 && requests("r3b.jpg") > 0 && requests("r2a.jpg") > 0);
        loadMore(rows, "page=2");
        settle();
        // Page two adds nothing, so the count minus the footer stays at the 2 rows of page one.
        assertEquals(2, rows.getAdapter().getItemCount() - 1);

        click(list, R.id.iv_message);
        next(list, BaojingWeiChuLiActivity.class);

        // Emptying the repairs table and refreshing must show the no-data text.
        server.state().getJSONArray("repairs").clear();
        ((RefreshLayout) list.findViewById(R.id.sl_refresh)).startRefresh();
        waitFor("没有记录", () -> list.findViewById(R.id.area_nodata).isShown());
        assertEquals("没有报警处理纪录", texts(list.findViewById(R.id.area_nodata)).replace("|", ""));
    }

    @Test
    public void unhandledAlarmsOfThisMonthOpenTheMessageThread() {
        login("admin", "123456");
        BaojingWeiChuLiActivity list = open(BaojingWeiChuLiActivity.class);
        RecyclerViewUpRefresh rows = list.findViewById(R.id.listView);
        waitFor("未处理", () -> rows.getChildCount() > 1);
        // Unhandled alarms are requested for the current month; each row shows the serial and its
        // alarm count.
        assertEquals(1, requests("alarm.ashx getnorepair {eid=E01, page=1, time=" + month + ", userid=1001}"));
        assertEquals("DAX1002|5|", texts(rows.getChildAt(0)));
        assertEquals("DAX1001|2|", texts(rows.getChildAt(1)));

        click(rows.getChildAt(0));
        MessageDeatialActivity thread = next(list, MessageDeatialActivity.class);
        MessageModel message = (MessageModel) thread.getIntent().getSerializableExtra("MessageDeatialActivity");
        // The clicked row travels as a MessageModel extra keyed by the target screen's name, whose
        // device id differs from the serial that the message request then carries.
        assertEquals("D1002", message.getDeviceId());
        waitForRequest("msglist {eid=E01, page=1, serialid=DAX1002");
    }

    @Test
    public void hazardBoardPicksMonthPagesAndOpensReadings() {
        login("admin", "123456");
        YinHuanPaoGuangTaiActivity board = open(YinHuanPaoGuangTaiActivity.class);
        RecyclerViewUpRefresh rows = board.findViewById(R.id.listView);
        waitFor("隐患", () -> rows.getChildCount() > 1);
        // The hazard request carries the current month, and the first row lists the device, its
        // type and the name and value pairs of its readings.
        assertEquals(1, requests("alarm.ashx gettrouble {eid=E01, page=1, time=" + month + ", userid=1001}"));
        assertEquals("设备DAX1001|电气火灾监控|温度：|68.5℃|电流：|32.4A|", texts(rows.getChildAt(0)));
        // 4 items on page one, footer included.
        assertEquals(4, rows.getAdapter().getItemCount());
        loadMore(rows, "page=2");
        // The list is left to settle before the date dialog opens.
        rest();
        click(board, R.id.iv_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a 0-based month, so index 3 appears as month 4 in the dialog title and
        // as 04 in the request.
        picker.updateDate(2024, 3, 9);
        assertEquals("2024年4月", shadowOf(picker).getTitle().toString());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRequest("gettrouble {eid=E01, page=1, time=202404, userid=1001}");
        // That month holds one row, giving 2 items with the footer.
        waitFor("四月", () -> rows.getAdapter().getItemCount() == 2);
        settle();
        // Confirming the month issues exactly one request for it.
        assertEquals(1, requests("time=202404"));
        // A failed refresh keeps the readings already shown for the chosen month.
        failedRefresh(board, "hazards", "time=202404");
        assertEquals("设备DAX1001|电气火灾监控|温度：|61.0℃|电流：|28.7A|", texts(rows.getChildAt(0)));
        List<Object> picked = new ArrayList<>();
        DatePickerHelper helper = new DatePickerHelper(board);
        // The helper's listener records every callback, so one confirm must add exactly one entry.
        helper.setOnDateSelectedListener(picked::add);
        helper.showDatePicker();
        click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("选一次日期只回调一次", 1, picked.size());

        click(rows.getChildAt(0));
        YinhuanDetailActivity readings = next(board, YinhuanDetailActivity.class);
        waitForRequest("gettroubledetails {serialid=DAX1001, time=202404");
        // The row hands the chosen month to the readings screen inside its YinHuanModel, so the
        // detail request uses that month instead of the current one.
        assertEquals("202404", ((YinHuanModel) readings.getIntent().getSerializableExtra("YinhuanDetailActivity")).getSelectTime());
    }

    @Test
    public void readingsGridStartsWithDeviceType() {
        login("admin", "123456");
        // An extra reading with a long value is added to the second device before the board loads.
        server.row("hazards", "serialid", "DAX1002").getJSONArray("readings").add(JSON.parseObject("{\"name\":\"累计电量\",\"num\":\"12345.6kWh\"}"));
        YinHuanPaoGuangTaiActivity board = open(YinHuanPaoGuangTaiActivity.class);
        RecyclerViewUpRefresh rows = board.findViewById(R.id.listView);
        waitFor("隐患", () -> rows.getChildCount() > 2);
        click(rows.getChildAt(1));
        YinhuanDetailActivity readings = next(board, YinhuanDetailActivity.class);
        GridView grid = readings.findViewById(R.id.GridView);
        waitFor("读数", () -> grid.getChildCount() > 0);
        assertEquals(1, requests("gettroubledetails {serialid=DAX1002, time=" + month + ", userid=1001}"));
        // The grid starts with the serial and device type, then shows each reading as value above
        // name; the long value is shown shortened to 12345.. in the rendered text.
        assertEquals("DAX1002|智能空开|设备类别|45.2℃|A相温度|35mA|剩余电流|18.0A|A相电流|12345..|累计电量|", texts(readings));
    }

    /** 列表、轮播和日期数字工具：日常输入 */
    @Test
    public void sharedHelpersHandlePlainInput() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The date helpers must round-trip a day and a minute through Unix time, and
        // normalizeDateString returns null for text that is not a date.
        assertEquals(day.format(new Date()), day.format(DateUtils.getTodayDate()));
        assertEquals("1995-06-01", DateUtils.formatUnixTime(DateUtils.parseToUnixTime("1995-06-01", "yyyy-MM-dd"), "yyyy-MM-dd"));
        assertEquals("1995-06-01 08:00", DateUtils.formatUnixMinute(DateUtils.parseMinuteToUnixTime("1995-06-01 08:00")));
        assertNull(DateUtil.normalizeDateString("明天", DateUtil.PATTERN_DATE));
        assertTrue(NumberValidator.isPositiveDecimal("0.05"));
        assertTrue(NumberValidator.isNegativeDecimal("-0.05"));

        LoadMoreListView list = new LoadMoreListView(SampleApplicationLike.appContext);
        // With load-more disabled, an idle scroll must not reach the listener, which would fail
        // the test.
        list.setLoadListener(() -> fail("禁用后仍加载更多"));
        list.disableLoadMore();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        SwipeDeleteListView swipe = new SwipeDeleteListView(SampleApplicationLike.appContext, null);
        // The swipe list and auto-scroll pager are only driven once; the test passes as long as a
        // tap and a start-stop cycle throw nothing.
        swipe.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        swipe.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        AutoScrollViewPager pager = new AutoScrollViewPager(SampleApplicationLike.appContext);
        pager.startAutoScroll();
        pager.stopAutoScroll();
    }
}
