/*
 * Robolectric tests that drive the task tab, the task repair form, a device's maintenance-record
 * list and the device repair form through clicks, gestures and dialog choices. They run against an
 * in-process backend whose tables they seed and read and whose request log they count and inspect.
 * Each test logs in, navigates to the screen, waits for the network requests it depends on, then
 * checks toasts, on-screen text, the last logged repair submission and the files the upload
 * manager wrote. Photos are temp files handed to the form through the picker's result intent, and
 * the "qiniu.dir" property points uploads at a per-test folder.
 */
package com.android.diananxin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.circle.MainActivity;
import com.android.circle.util.CommonUtil;
import com.android.diananxin.home.activity.AddEquipmentRepairActivity;
import com.android.diananxin.home.activity.AddTaskRepairActivity;
import com.android.diananxin.home.activity.EquipmentOnlineListActivity;
import com.android.diananxin.home.activity.RepairListActivity;
import com.android.diananxin.home.fragment.TaskListFragment;
import com.android.diananxin.home.launch.ZhangHaoMiMaActivity;
import com.android.photopicker.model.ImageInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 任务页、任务维修、设备维护记录、设备维护填写
 */
public class TaskRepairTest extends AppTestBase {
    /**
     * Holds the fake photos and the upload folder; JUnit deletes it after every test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The folder named by "qiniu.dir" is deleted along with the rule, so the property must not
     * carry over into a later test.
     */
    @After
    public void clearUploadDir() {
        System.clearProperty("qiniu.dir");
    }

    @Test
    public void tasksTabPagesRefreshesAndOpensTaskForm() {
        // Ten copies of row 0 plus the seeded rows give 12 tasks, split 10 + 2 across pages. The
        // adapter counts one item more than the rows loaded: 13 after page 2, and 11 after a
        // refresh reloads only page 1.
        addRows("tasks", 1, "id", 10); // 共 12 条任务，两页
        MainActivity main = login("admin", "123456");
        click(main, R.id.main_area_renwu);
        View tab = tasks(main).getView();
        RecyclerView list = tab.findViewById(R.id.listView);
        waitFor("任务列表", () -> list.getChildCount() > 1);
        // The copies carry older times than the seeded rows, so the seeded task is expected to
        // stay first.
        assertTrue(texts(list.getChildAt(0)).startsWith("DAX1001|主电故障|"));
        assertEquals(1, requests("user.ashx gettask {eid=E01, page=1, userid=1001}"));

        // The first scroll loads page 2. The second asks for page 3, which has no rows. The third
        // must show the end text without requesting page 4.
        scrollToEnd(list);
        waitFor("第二页", () -> list.getAdapter().getItemCount() == 13);
        scrollToEnd(list);
        waitForRequest("page=3");
        scrollToEnd(list);
        assertTrue(texts(list).contains("没有更多了"));
        assertEquals(0, requests("page=4"));

        // Returns to the top first, so the pull-down gesture starts a refresh and not a scroll.
        list.scrollToPosition(0);
        settle();
        pull(tab.findViewById(R.id.sl_refresh));
        // The refresh repeats the page-1 request, which makes it the second such request.
        waitFor("刷新", () -> requests("gettask {eid=E01, page=1, userid=1001}") == 2);
        waitFor("刷新后", () -> list.getAdapter().getItemCount() == 11);
        click(list.getChildAt(0));
        AddTaskRepairActivity form = next(main, AddTaskRepairActivity.class);
        assertTrue(texts(form).contains("主电故障"));
    }

    @Test
    public void tasksTabShowsEmptyText() {
        MainActivity main = login("viewer", "123456");
        click(main, R.id.main_area_renwu);
        View tab = tasks(main).getView();
        waitForRequest("gettask");
        waitFor("空", () -> tab.findViewById(R.id.area_nodata).isShown());
        assertTrue(texts(tab).contains("没有最新的任务信息"));
    }

    @Test
    public void taskRepairUploadsPhotosPostsAndCloses() throws Exception {
        uploadTo(tmp.newFolder("qiniu"));
        MainActivity main = login("admin", "123456");
        click(main, R.id.main_area_renwu);
        RecyclerView list = tasks(main).getView().findViewById(R.id.listView);
        waitFor("任务列表", () -> list.getChildCount() > 1);
        click(list.getChildAt(0));
        AddTaskRepairActivity form = next(main, AddTaskRepairActivity.class);
        // The form fetches its upload token when it opens. Until that request has been answered, a
        // send has no token to upload with.
        waitForRequest("upload.ashx gettoken");
        String shown = texts(form);
        assertTrue(shown, shown.contains("主电故障|") && shown.contains("李明|") && shown.contains("张工|"));

        // Checks run in order: the hazard result first, then whether someone was on site.
        click(form, R.id.tv_send);
        assertEquals("请选择隐患处理结果", toast());
        click(form, R.id.task_area_yinhuan);
        choose("隐患已排除");
        click(form, R.id.tv_send);
        assertEquals("请选择是否到现场", toast());
        click(form, R.id.task_area_xianchang);
        choose("是");
        ((EditText) form.findViewById(R.id.task_et_input)).setText("更换主电模块");
        // The counter shows the input's length, 6 characters, against a limit of 140.
        assertTrue(texts(form).contains("6/140"));

        // Runs first so that a failed upload leaves nothing behind for the successful send below.
        failUpload(form);
        pickPhotos(form, photo("a.jpg"));
        GridView grid = form.findViewById(R.id.girdView);
        // With one photo in the grid, position 1 is the add cell.
        grid.performItemClick(grid.getChildAt(1), 1, 0); // 加号
        pump();
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        // The camera result arrives with no data, so the file must already exist at
        // CommonUtil.photoFile for the form to upload it.
        Files.write(CommonUtil.photoFile.toPath(), new byte[]{1, 2});
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

        click(form, R.id.tv_send);
        waitFor("提交", () -> form.isFinishing());
        assertEquals("提交成功", toast());
        String post = lastPost();
        // The post is checked in two halves because the uploaded names in between are generated.
        assertTrue(post, post.startsWith("repair.ashx add {aid=20, content=更换主电模块, id=1, img="));
        assertTrue(post, post.endsWith(", results=隐患已排除, scene=是, serialid=DAX1001, token=tk-admin-7f3a, touserid=1001, type=主电故障, userid=1001}"));
        // The names lie between "img=" and ", results". There are two of them: the gallery photo
        // and the camera photo.
        String[] names = post.substring(post.indexOf("img=") + 4, post.indexOf(", results")).split(",");
        assertEquals(2, names.length);
        for (String name : names) {
            // Uploads from the task form are stored under "diananxin/".
            assertTrue(name, new File(System.getProperty("qiniu.dir"), "diananxin/" + name).isFile());
        }
        // A submission carrying the task id marks that task done on the server.
        assertTrue(server.row("tasks", "id", "1").getBooleanValue("done"));
    }

    @Test
    public void deviceRecordsFromDevicePageArePaged() {
        // Together with the seeded record, the ten copies of row 0 give DAX1002 12 records, or two
        // pages.
        addRows("repairs", 0, "id", 10); // DAX1002 共 12 条记录
        RepairListActivity records = records("admin");
        RecyclerView list = records.findViewById(R.id.listView);
        waitFor("维护记录", () -> list.getChildCount() > 1);
        assertTrue(texts(records).contains("设备维护纪录|新增|"));
        assertTrue(texts(list.getChildAt(0)).contains("设备DAX1002|"));
        assertTrue(texts(list.getChildAt(0)).contains("漏电报警;隐患已排除;更换漏电开关"));
        scrollToEnd(list);
        waitFor("第二页", () -> list.getAdapter().getItemCount() == 13);
        assertEquals(1, requests("repair.ashx list {eid=E01, page=2, serialid=DAX1002, userid=1001}"));

        failedRefresh(records, "repairs", "repair.ashx list {eid=E01, page=1"); // 刷新失败后再滑到底也不重取第二页
        scrollToEnd(list);
        // After a failed refresh, scrolling to the end must not fetch page 2 again, and the list
        // keeps its 13 items.
        assertEquals(1, requests("page=2"));
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void deviceRepairFormChecksUploadsPostsAndRecordShows() throws Exception {
        uploadTo(tmp.newFolder("qiniu"));
        RepairListActivity records = records("admin");
        RecyclerView list = records.findViewById(R.id.listView);
        waitFor("维护记录", () -> list.getChildCount() > 1);
        // On the record list this button is the "新增" entry that opens the repair form.
        click(records, R.id.tv_send);
        AddEquipmentRepairActivity form = next(records, AddEquipmentRepairActivity.class);
        waitForRequest("upload.ashx gettoken");
        assertTrue(texts(form).contains("DAX1002|"));
        assertTrue(texts(form).contains("审批人|张工|"));

        // The toasts follow the check order: type, result, on-site, responsible person.
        click(form, R.id.tv_send);
        assertEquals("请选择处理类型", toast());
        click(form, R.id.set_area_liuliang);
        choose("常规检查");
        // Choosing "常规检查" relabels the result row as "巡查结果".
        assertTrue(texts(form).contains("巡查结果|"));
        click(form, R.id.tv_send);
        assertEquals("请选择处理结果", toast());
        click(form, R.id.task_area_yinhuan);
        choose("异常");
        click(form, R.id.tv_send);
        assertEquals("请选择是否到现场", toast());
        click(form, R.id.task_area_xianchang);
        choose("否");
        click(form, R.id.tv_send);
        assertEquals("请选择负责人", toast());
        click(form, R.id.task_area_fuzeren);
        // The person picker fills from the getelectrician request. Choosing before that request
        // has been answered would find no rows.
        waitFor("电工列表", () -> ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null && requests("getelectrician {eid=E01, userid=1001}") == 1);
        choose("李明");
        ((EditText) form.findViewById(R.id.task_et_input)).setText("接线松动");
        pickPhotos(form, photo("a.jpg"), photo("b.jpg"));

        click(form, R.id.tv_send);
        waitFor("提交", () -> form.isFinishing());
        assertEquals("提交成功", toast());
        String post = lastPost();
        // Unlike the task form, this post has no aid or id, because the record is not tied to a
        // task.
        assertTrue(post, post.startsWith("repair.ashx add {content=接线松动, img="));
        // touserid is the person picked in the dialog, not the logged-in user.
        assertTrue(post, post.endsWith(", results=异常, scene=否, serialid=DAX1002, token=tk-admin-7f3a, touserid=1002, type=常规检查, userid=1001}"));
        for (String name : post.substring(post.indexOf("img=") + 4, post.indexOf(", results")).split(",")) {
            // Uploads from the device form are stored under "uploads/".
            assertTrue(name, new File(System.getProperty("qiniu.dir"), "uploads/" + name).isFile());
        }

        pull(records.findViewById(R.id.sl_refresh));
        // After the refresh, the new record is expected to be first.
        waitFor("刷新", () -> texts(list.getChildAt(0)).contains("常规检查;异常;接线松动"));
    }

    @Test
    public void deviceRepairFormTypeResetsResultAndErrorsKeepItOpen() throws Exception {
        uploadTo(tmp.newFolder("qiniu"));
        // Logs in as "viewer", whose submission the server refuses.
        RepairListActivity records = records("viewer");
        waitForRequest("repair.ashx list");
        click(records, R.id.tv_send);
        AddEquipmentRepairActivity form = next(records, AddEquipmentRepairActivity.class);
        waitForRequest("upload.ashx gettoken");
        click(form, R.id.set_area_liuliang);
        choose("常规检查");
        click(form, R.id.task_area_yinhuan);
        choose("正常");
        // Cancelling the type dialog keeps both the type and the chosen result.
        click(form, R.id.set_area_liuliang);
        choose("取消");
        assertTrue(texts(form).contains("巡查结果|正常|"));
        // Changing the type clears the result, which then needs a fresh choice.
        click(form, R.id.set_area_liuliang);
        choose("产品故障");
        assertTrue(texts(form).contains("隐患是否排除||"));
        click(form, R.id.task_area_yinhuan);
        choose("故障待排除");
        click(form, R.id.task_area_xianchang);
        choose("是");
        click(form, R.id.task_area_fuzeren);
        waitFor("电工列表", () -> ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null && requests("getelectrician") == 1);
        choose("李明");

        failUpload(form);
        click(form, R.id.tv_send);
        waitForRequest("repair.ashx add");
        waitFor("拒绝", () -> "您没有权限".equals(toast()));
        // A refused submission shows the server's message and leaves the form open, and no repair
        // row is added.
        assertFalse(form.isFinishing());
        assertEquals(4, server.state().getJSONArray("repairs").size());
    }

    /** 选一张随后不见了的图再提交：提示上传失败、等待框关掉，再把这张图从表单删掉 */
    private void failUpload(Activity form) throws Exception {
        // The photo is deleted after it is picked, so the upload finds no file and fails.
        File gone = photo("gone.jpg");
        pickPhotos(form, gone);
        assertTrue(gone.delete());
        click(form, R.id.tv_send);
        assertEquals("上传失败", toast());
        // The wait dialog must close on failure, or the form would stay blocked.
        assertFalse("上传失败后等待框还开着", ShadowDialog.getLatestDialog().isShowing());
        GridView grid = form.findViewById(R.id.girdView);
        // Removes the broken photo in cell 0, so a later send uploads only the photos picked
        // afterwards.
        click(grid.getChildAt(0).findViewById(R.id.img_del));
    }

    /** 七牛替身把上传的图放到 dir */
    private static void uploadTo(File dir) {
        System.setProperty("qiniu.dir", dir.getPath());
    }

    private String lastPost() {
        String post = null;
        // Iterates over a copy because server threads may append to the log meanwhile. Keeps the
        // last "repair.ashx add" line, or null if there is none.
        for (String line : new ArrayList<>(server.log)) {
            post = line.startsWith("repair.ashx add") ? line : post;
        }
        return post;
    }

    /** 首页 → 设备 → DAX1002 的设备详情 → 维护记录 */
    private RepairListActivity records(String user) {
        // Path: home tab, then the devices icon, then the DAX1002 row, then the detail page's
        // maintenance-record button.
        MainActivity main = login(user, "123456");
        click(main, R.id.main_area_zhuye);
        click(main, R.id.home_img_shebei);
        EquipmentOnlineListActivity devices = next(main, EquipmentOnlineListActivity.class);
        RecyclerView deviceList = devices.findViewById(R.id.listView);
        waitFor("设备列表", () -> deviceList.getChildCount() > 1);
        click(item(find(deviceList, "DAX1002")));
        ZhangHaoMiMaActivity web = next(devices, ZhangHaoMiMaActivity.class);
        click(web, R.id.tv_weihujilu);
        return next(web, RepairListActivity.class);
    }

    private static TaskListFragment tasks(MainActivity main) {
        // Fails the test if the main activity holds no task fragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaskListFragment) {
                return (TaskListFragment) f;
            }
        }
        throw new AssertionError("没有任务页");
    }

    /** 复制表中第 from 行 n 次，时间更早（排在后面），编号接着往下 */
    private void addRows(String table, int from, String key, int n) {
        JSONArray rows = server.state().getJSONArray(table);
        for (int i = 0; i < n; i++) {
            // A JSON round-trip makes a deep copy, so later edits to the copy leave the source row
            // unchanged.
            JSONObject r = JSON.parseObject(rows.getJSONObject(from).toJSONString());
            // Ids run "100", "101", … as strings. Times use day i+1 of a fixed month, so n must
            // not pass 31.
            r.put(key, String.valueOf(100 + i));
            r.put("time", String.format("2023-01-%02d 08:00:00", i + 1));
            rows.add(r);
        }
    }

    /** 手指上滑到底 */
    private static void scrollToEnd(RecyclerView list) {
        // Scrolls to the last adapter index, which includes any footer item, then waits for the
        // list to settle.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
    }

    /** 手指下拉刷新 */
    private static void pull(View layout) {
        // Events: a down at y=100, moves from 120 to 700 in steps of 20 (30 moves), and an up at
        // 700, all along the horizontal centre. Each move's event time is offset by its y value.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, 700, 0));
        pump();
    }

    /** 在弹出的下拉列表里点一项 */
    private static void choose(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        // Pumps before searching, so the dialog's list has laid out its rows.
        pump();
        View item = item(find(list, text));
        // The position passed is the row's index among the visible children, which equals its
        // adapter position only while the list is not scrolled.
        list.performItemClick(item, list.indexOfChild(item), 0);
        pump();
        // Choosing an item must close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** 文字所在的列表项 */
    private static View item(View view) {
        // Climbs to the ancestor whose parent is a list. A view outside any list ends in an
        // exception.
        while (!(view.getParent() instanceof RecyclerView || view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private File photo(String name) throws Exception {
        File f = tmp.newFile(name);
        // Writes two bytes, so the file is non-empty and can be copied by an upload.
        Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8});
        return f;
    }

    /** 点上传图片，选“从手机相册选择”，选图页返回所选的图 */
    private static void pickPhotos(Activity form, File... files) {
        click(form, R.id.task_img_shangchuantu);
        // Both forms use the same picture dialog; the gallery choice starts the picker for a
        // result.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择"));
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        ArrayList<ImageInfo> picked = new ArrayList<>();
        for (File f : files) {
            // The third argument counts from 1 in the order the files are given.
            picked.add(new ImageInfo(f.getPath(), f.getName(), picked.size() + 1, false));
        }
        // Delivers the chosen images under the extra "photoPickSelectedList", the key this picker
        // result uses.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photoPickSelectedList", picked));
        pump();
    }
}
