/*
 * End-to-end tests of device messages against the local BackendServer. They cover the messages tab
 * with unread badges, paging and ignore actions, and the per-device thread with older pages and
 * type filtering. They also cover control commands with their permission check and ten-second
 * throttle, and the repair form opened from a power message. Tests seed or break server.state()
 * tables and drive the UI through AppTestBase and the private helpers below. They then check
 * rendered row text, toasts, and the server request log.
 */
package com.android.diananxin;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.circle.MainActivity;
import com.android.common.view.RefreshLayout;
import com.android.common.view.State;
import com.android.diananxin.home.activity.AddMessageRepairActivity;
import com.android.diananxin.home.activity.MessageDeatialActivity;
import com.android.diananxin.home.model.MessageModel;
import com.android.photopicker.PhotoPickerActivity;
import com.android.photopicker.model.ImageInfo;
import com.qiniu.android.storage.UploadManager;
import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 设备消息页、消息详情、设备指令、从电源消息填写维修记录
 */
public class DeviceMessageTest extends AppTestBase {
    /**
     * A fresh folder per test holds the photo files given to the repair form.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void messagesTabListsDevicesPagesIgnoresUnreadAndOpensThread() {
        for (int i = 1; i <= 8; i++) { // 再添 8 台有消息的设备：共 12 行，两页
            // New devices have zero unread of both kinds, and each gets one alarm message.
            server.state().getJSONArray("devices").add(JSONObject.parseObject("{serialid:'DAX300" + i + "',deviceId:'D300" + i + "',eid:'E01',noread:{alarm:0,fault:0}}"));
            server.state().getJSONArray("messages").add(JSONObject.parseObject("{iid:'3" + i + "',serialid:'DAX300" + i + "',kind:'alarm',cat:100,content:'漏电报警',time:'2023-01-0" + i + " 08:00'}"));
        }
        // Rows show only the first 10 characters of the message time, so the expected text uses
        // that prefix.
        String day = server.row("messages", "iid", "20").getString("time").substring(0, 10);
        MainActivity main = login("admin", "123456");
        RecyclerView list = main.findViewById(R.id.listView);
        waitFor("消息列表", () -> list.getChildCount() > 3);
        // Row text is compared as rendered, with '|' between TextViews, including the unread
        // badge.
        assertEquals("DAX1001|主电故障|" + day + "|+99|", texts(list.getChildAt(0)));
        assertEquals("DAX1002|温度报警|" + day + "|2|", texts(list.getChildAt(1)));
        assertEquals("DAX1004|过流报警|2024-02-10|", texts(list.getChildAt(3)));
        // The icon is identified by the resource id its background drawable was created from.
        assertEquals(R.mipmap.dax_guzhang, icon(list, 0));
        assertEquals(R.mipmap.dax_jingbao, icon(list, 1));

        RefreshLayout refresh = main.findViewById(R.id.sl_refresh);
        pull(refresh);
        // The initial load after login and the pull each request page 1, so the count reaches 2.
        waitFor("刷新", () -> requests("devicelist {eid=E01, page=1") == 2);
        // Each fling to the bottom loads the next page; page 3 comes back empty.
        for (int page = 2; page <= 3; page++) { // 滑到底加载下一页，第 3 页为空
            list.fling(0, 8000);
            waitForRequest("page=" + page);
            settle();
        }
        // 13 items are the 12 device rows plus the footer.
        assertEquals(13, list.getAdapter().getItemCount()); // 12 行 + 底部
        list.fling(0, -8000);
        settle();
        list.fling(0, 8000);
        settle();
        // Scrolling up and back down after the empty page sends no page 4 request.
        assertEquals(0, requests("page=4"));

        click(main, R.id.tv_send);
        choose("忽略故障");
        // Ignoring faults sends type=2 and then reloads page 1, the third page-1 request.
        waitFor("忽略故障", () -> requests("removenoread {eid=E01, type=2, userid=1001}") == 1 && requests("page=1") == 3);
        assertEquals("操作成功", toast());
        waitFor("刷新后", () -> list.getChildCount() > 3 && texts(list.getChildAt(2)).equals("DAX1003|通讯故障|2024-05-20|"));
        // The first row keeps its badge after faults are ignored.
        assertEquals("DAX1001|主电故障|" + day + "|+99|", texts(list.getChildAt(0)));
        waitFor("下拉头收起", () -> refresh.getState() == State.RESET);
        click(main, R.id.tv_send);
        choose("忽略报警");
        waitFor("忽略报警", () -> requests("page=1") == 4);
        settle();
        // After alarms are ignored as well, the first two rows have no badge.
        assertEquals("DAX1001|主电故障|" + day + "|", texts(list.getChildAt(0)));
        assertEquals("DAX1002|温度报警|" + day + "|", texts(list.getChildAt(1)));
        waitFor("下拉头收起", () -> refresh.getState() == State.RESET);
        click(main, R.id.tv_send);
        choose("全部忽略");
        // Ignoring all sends type=0.
        waitForRequest("removenoread {eid=E01, type=0");

        // findContainingItemView climbs from the matched text to its row, so the click lands on
        // the list item.
        click(list.findContainingItemView(find(list, "DAX1002")));
        MessageDeatialActivity thread = next(main, MessageDeatialActivity.class);
        assertEquals("DAX1002", ((TextView) thread.findViewById(R.id.tv_main_title)).getText());

        // With all messages cleared, the next pull must show the empty state.
        server.state().getJSONArray("messages").clear();
        settle();
        pull(refresh);
        waitFor("空列表", () -> main.findViewById(R.id.area_nodata).isShown());
        assertEquals("没有最新的设备信息", ((TextView) main.findViewById(R.id.tv_no_connect)).getText());
    }

    @Test
    public void threadShowsMessagesFiltersAndLoadsOlderPages() {
        MessageDeatialActivity thread = thread("admin", "DAX1002");
        RecyclerView list = thread.findViewById(R.id.listView);
        String day = server.row("messages", "iid", "12").getString("time");
        // The last message sits one before the footer.
        assertEquals("设备DAX1002|" + day + "|温度报警|", texts(last(list)));
        // 11 items are 10 messages plus the footer.
        assertEquals(11, list.getAdapter().getItemCount());

        for (int i = 0; i < 2; i++) { // 下拉加载更早的消息，插在顶部
            list.scrollToPosition(0);
            // The thread list must be at its top before each pull.
            waitFor("滚到顶", () -> !list.canScrollVertically(-1));
            pull(thread.findViewById(R.id.sl_refresh));
            waitForRequest("page=" + (i + 2));
            settle();
        }
        // The third page is empty, which the toast reports; page 2 added the 2 items that take the
        // count from 11 to 13.
        assertEquals("没有更多的消息了", toast());
        assertEquals(13, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        settle();
        // Older messages are inserted at the top, so position 0 holds the oldest loaded one.
        assertEquals("设备DAX1002|2024-03-02 08:15:00|温度报警|", texts(list.getChildAt(0)));
        // The failed refresh repeats the page 3 request, and the item count stays at 13.
        failedRefresh(thread, "messages", "page=3"); // 后端出错（500）：下拉失败，已有消息仍在
        assertEquals(13, list.getAdapter().getItemCount());

        click(thread, R.id.tv_send);
        // The filter dialog's options are checked as a prefix of its visible text.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("全部消息|全部报警|未处理报警|漏电报警|温度报警|"));
        choose("漏电报警");
        waitFor("筛选", () -> requests("type=漏电报警") == 1);
        settle();
        // The filtered list has 4 items after the type=... request.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("设备DAX1002|2024-03-05 10:20:00|漏电报警|", texts(list.getChildAt(0)));
    }

    @Test
    public void commandsNeedControlAndWaitTenSeconds() throws Exception {
        MessageDeatialActivity thread = thread("admin", "DAX1002");
        RecyclerView list = thread.findViewById(R.id.listView);
        TextView silence = thread.findViewById(R.id.tv_xiaosheng);
        click(silence);
        waitFor("消声", () -> "操作成功".equals(toast()));
        // Exactly one control request was sent, with type=2.
        assertEquals(1, requests("devicecontrol {deviceid=D1002, token=tk-admin-7f3a, type=2, userid=1001}"));
        settle();
        // The regex ignores the middle field, the time, and checks only the author and action
        // text.
        assertTrue(texts(last(list)).matches("张工\\|.*\\|执行消声操作\\|"));
        // The silence button turns to the pressed color after the command succeeds.
        assertEquals(thread.getColor(R.color.btn_blue_pressed), silence.getCurrentTextColor());

        click(thread, R.id.tv_duandian);
        // A second command within ten seconds is refused by a toast and sends nothing.
        assertEquals("10秒之后再操作", toast());
        Thread.sleep(10_000); // 节流看的是 System.currentTimeMillis，Robolectric 的时钟不驱动它（应用类未被插桩）
        click(thread, R.id.tv_duandian);
        waitForRequest("deviceid=D1002, token=tk-admin-7f3a, type=3");
        // Only the silence and the delayed command reach the server.
        assertEquals(2, requests("devicecontrol"));

        // A viewer gets the no-permission toast from all three buttons, and the control request
        // count stays at 2.
        MessageDeatialActivity viewer = thread("viewer", "DAX1002");
        for (int id : new int[]{R.id.tv_fuwei, R.id.tv_xiaosheng, R.id.tv_duandian}) {
            click(viewer, id);
            assertEquals("您没有操作权限", toast());
        }
        settle();
        assertEquals(2, requests("devicecontrol"));
    }

    @Test
    public void powerMessageOpensRepairFormWhichUploadsPhotosAndPosts() throws Exception {
        MessageDeatialActivity thread = thread("admin", "DAX1001");
        click(row(thread, "漏电报警"));
        // Clicking a non-power message opens no screen.
        assertNull(shadowOf(thread).getNextStartedActivity());
        click(row(thread, "主电故障"));
        AddMessageRepairActivity form = next(thread, AddMessageRepairActivity.class);
        // The type name is filled from the server, so the test waits for it before reading the
        // form.
        waitFor("报警类型", () -> ((TextView) form.findViewById(R.id.name)).getText().length() > 0);
        // Empty fields show as '||' in the rendered text.
        assertTrue(texts(form).startsWith("DAX1001|提交|报警类型|主电故障|处理结果||是否到现场||审批人|张工|"));
        pick(form, R.id.task_area_yinhuan, "隐患已排除");
        pick(form, R.id.task_area_xianchang, "是");
        click(form, R.id.task_area_fuzeren);
        // Opening the person picker fetches the electrician list for the user's eid.
        waitForRequest("getelectrician {eid=E01, userid=1001}");
        waitFor("电工", () -> ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        choose("李明");
        ((EditText) form.findViewById(R.id.task_et_input)).setText("更换主电源");
        // The counter shows the 5 characters typed against the 140 limit.
        assertEquals("5/140", ((TextView) form.findViewById(R.id.task_numCount)).getText());
        givePhotos(form, photo("a"), photo("b"));

        click(form, R.id.tv_send);
        waitFor("提交", () -> form.isFinishing());
        assertEquals("提交成功", toast());
        // aid 20 is the repair row created by this submission.
        JSONObject repair = server.row("repairs", "aid", "20");
        // The fields are joined into one string, so a mismatch shows every value at once.
        assertEquals("DAX1001 主电故障 隐患已排除 是 1002 更换主电源 1001", String.join(" ", repair.getString("serialid"),
                repair.getString("type"), repair.getString("results"), repair.getString("scene"), repair.getString("touserid"),
                repair.getString("content"), repair.getString("userid")));
        // img holds comma-separated upload names. Each name's uploaded file must contain the bytes
        // of its source photo.
        String[] names = repair.getString("img").split(",");
        assertEquals(2, names.length);
        assertEquals("a", new String(Files.readAllBytes(new File(UploadManager.getUploadDir(), "diananxin/" + names[0]).toPath())));
        assertEquals("b", new String(Files.readAllBytes(new File(UploadManager.getUploadDir(), "diananxin/" + names[1]).toPath())));
    }

    @Test
    public void repairNeedsPermissionAndEachChoiceAndStopsOnFailedUpload() throws Exception {
        MessageDeatialActivity viewer = thread("viewer", "DAX1001");
        // A viewer cannot open the repair form; only the no-permission toast appears.
        click(row(viewer, "主电故障"));
        assertEquals("您没有权限", toast());
        assertNull(shadowOf(viewer).getNextStartedActivity());

        // The message is built directly and the form opened with it as an extra, after logging in
        // as admin.
        MessageModel message = new MessageModel();
        message.setSerialid("DAX1001");
        message.setIid("20");
        message.setContent("电源异常");
        login("admin", "123456");
        AddMessageRepairActivity form = open(AddMessageRepairActivity.class, new Intent(viewer, AddMessageRepairActivity.class)
                .putExtra("AddMessageRepairActivity", message));
        // Validation is tested only after the type list has loaded.
        waitForRequest("alarm.ashx gettype");
        settle();
        // Each submit reports the first missing choice in order: type, result, on-site, then the
        // responsible person.
        click(form, R.id.tv_send);
        assertEquals("请选择处理类型", toast());
        pick(form, R.id.set_area_liuliang, "主电故障");
        click(form, R.id.tv_send);
        assertEquals("请选择处理结果", toast());
        pick(form, R.id.task_area_yinhuan, "隐患待排除");
        click(form, R.id.tv_send);
        assertEquals("请选择是否到现场", toast());
        pick(form, R.id.task_area_xianchang, "否");
        click(form, R.id.tv_send);
        assertEquals("请选择负责人", toast());

        click(form, R.id.task_area_fuzeren);
        waitFor("电工", () -> ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        choose("张工");
        // The photo path is never created, so its upload fails.
        givePhotos(form, new ImageInfo(new File(tmp.getRoot(), "gone.jpg").getPath(), "gone.jpg", 1, false));
        click(form, R.id.tv_send);
        waitFor("上传失败", () -> "上传失败".equals(toast()));
        settle();
        // After the failed upload the wait dialog closes, the form stays open and no repair
        // request is sent.
        assertFalse("上传失败后等待框还开着", ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
        assertEquals(0, requests("repair.ashx"));
    }

    /** 以 name 登录，在消息页点设备 serialid，打开消息详情并等到消息出现 */
    private MessageDeatialActivity thread(String name, String serialid) {
        MainActivity main = login(name, "123456");
        RecyclerView list = main.findViewById(R.id.listView);
        waitFor("消息列表", () -> list.getChildCount() > 3);
        click(list.findContainingItemView(find(list, serialid)));
        MessageDeatialActivity thread = next(main, MessageDeatialActivity.class);
        RecyclerView messages = thread.findViewById(R.id.listView);
        waitFor("消息", () -> messages.getChildCount() > 1);
        return thread;
    }

    /** 列表最后一条消息（最后一个是底部） */
    private static View last(RecyclerView list) {
        // getItemCount() - 2 skips the footer, which is always the last adapter item.
        return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 2).itemView;
    }

    private static View row(Activity activity, String text) {
        // Returns the list row containing the visible text, not the TextView itself.
        return ((RecyclerView) activity.findViewById(R.id.listView)).findContainingItemView(find(activity, text));
    }

    private static int icon(RecyclerView list, int i) {
        // Reads the drawable's source resource id through its Robolectric shadow.
        return shadowOf(list.getChildAt(i).findViewById(R.id.interest_circle_iv).getBackground()).getCreatedFromResId();
    }

    /** 点表单的一栏，在弹出的列表里选 text */
    private static void pick(Activity form, int area, String text) {
        click(form, area);
        choose(text);
    }

    private ImageInfo photo(String content) throws Exception {
        // Each file is named after its content and holds that content as bytes, so uploads can be
        // compared with their source.
        File file = tmp.newFile(content + ".jpg");
        Files.write(file.toPath(), content.getBytes());
        return new ImageInfo(file.getPath(), file.getName(), 1, false);
    }

    /** 点上传图片，选“从手机相册选择”，把选图页的结果交回表单 */
    private static void givePhotos(AddMessageRepairActivity form, ImageInfo... photos) {
        click(form, R.id.task_img_shangchuantu);
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择"));
        // The picker intent is captured and checked, then a result is delivered straight to the
        // form without running the picker.
        Intent pickerIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity.class.getName(), pickerIntent.getComponent().getClassName());
        shadowOf(form).receiveResult(pickerIntent, Activity.RESULT_OK,
                new Intent().putExtra("photoPickSelectedList", new ArrayList<>(Arrays.asList(photos))));
        pump();
        // The grid holds one cell per photo plus one extra cell.
        assertEquals(photos.length + 1, ((GridView) form.findViewById(R.id.girdView)).getAdapter().getCount());
    }

    /** 像用户一样在列表顶上往下拉再松手 */
    private static void pull(RefreshLayout layout) {
        // A pull starts only once the header is at rest.
        waitFor("下拉头收起", () -> layout.getState() == State.RESET);
        // All events share one timestamp, so the gesture has no time component.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // 40 moves from y=120 to y=900 in 20px steps, dragging 800px down from the press at y=100.
        for (int y = 120; y <= 900; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Releasing at the last move position ends the gesture where the drag stopped.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
        pump();
    }

    /** 点列表对话框里文字为 text 的一行 */
    private static void choose(String text) {
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        View item = find(lv, text);
        // The item's position lets performItemClick fire the dialog's item listener as a tap
        // would.
        int position = lv.getPositionForView(item);
        lv.performItemClick(item, position, position);
        pump();
    }
}
