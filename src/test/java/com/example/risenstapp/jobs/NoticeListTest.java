package com.example.risenstapp.jobs;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.FromListActivity;
import com.example.risenstapp.adapter.FromListDataAdapter;
import com.example.risenstapp.model.FromListData;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** LT_STR_001 FromListActivity (通知公告): rows, refresh, paging, search, the filter menu, row actions, row detail. */
public class NoticeListTest extends ListJob {

    /** Pull to refresh asks page 1 again; scrolling to the end asks page 2 and adds its rows; a search starts at page 1. */
    @Test
    @Override
    public void run() throws Exception {
        List<String> shown = steps("click:通知公告");
        assertTrue(top() instanceof FromListActivity);
        assertTrue(shown.contains("关于召开年度工作会议的通知"));
        // The first page holds 20 rows.
        assertEquals(20, rowCount(R.id.xListView));
        // calls indexes the first request made by the pull that follows.
        int calls = server.calls.size();
        // A drag down from near the top is a pull to refresh.
        steps("drag:xListView=0.5 0.1,0.5 0.6");
        assertTrue(server.calls.get(calls).contains("/rsmas2/list/notice?") && server.calls.get(calls).contains("page=1&"));
        // Three upward drags reach the end of the list and load more. 23 rows less the first
        // page's 20 means page 2 adds 3.
        shown = steps("drag:xListView=0.5 0.9,0.5 0.05;drag:xListView=0.5 0.9,0.5 0.05;drag:xListView=0.5 0.9,0.5 0.05");
        assertNotNull(asked("page=2&"));
        assertEquals(23, rowCount(R.id.xListView));
        assertTrue(shown.contains("关于开展政务公开检查的通知"));
        steps("click:fileSearch;type:edtSearch=消防");
        // page=1& ends the request, so a search restarts paging instead of going on from page 2.
        assertTrue(asked("searchType=title&").endsWith("page=1&"));
        assertEquals(1, rowCount(R.id.xListView));
    }

    /** The search box asks the stand-in for the typed title; no match shows the empty hint; the menu filters unread rows. */
    @Test
    public void searchesAndFilters() throws Exception {
        List<String> shown = steps("click:通知公告;click:fileSearch;type:edtSearch=消防");
        assertTrue(asked("searchWhere=%25E6%25B6%2588%25E9%2598%25B2&searchType=title") != null);
        assertTrue(shown.contains("关于组织消防演练的通知") && !shown.contains("关于召开年度工作会议的通知"));
        shown = steps("type:edtSearch=没有这种通知");
        // With no match the empty hint shows and the list itself is hidden.
        assertTrue(shown.contains("暂无数据") && !shown(R.id.xListView));

        shown = steps("click:筛选;click:未读通知");
        assertTrue(shown.contains("未读通知"));
        // The list's adapter is wrapped for header and footer views, so the data adapter is
        // reached through getWrappedAdapter.
        FromListData data = ((FromListDataAdapter) ((HeaderViewListAdapter) ((ListView) top().findViewById(R.id.xListView))
                .getAdapter()).getWrappedAdapter()).getData();
        // 8 unread rows are kept, and each one must have isRead 0.
        assertEquals(8, data.data.size());
        for (Map<String, String> row : data.data) {
            assertEquals("0", row.get("isRead"));
        }
    }

    /** The row slid open (not the first) is marked read and deleted at the stand-in; a row opens its detail. */
    @Test
    public void rowActionsAndDetail() throws Exception {
        // A right-to-left slide opens the row's actions; the same step is used again before the
        // delete.
        String row = "drag:关于开展党建学习的通知=0.9 0.5,0.2 0.5;";
        steps("click:通知公告;" + row + "click:标为已读");
        // Index 3 is the row slid open while row 0 stays unread, so the action hits the slid row
        // and not the first one.
        assertEquals("1", rows("notice").get(3).get("isRead"));
        assertEquals("0", rows("notice").get(0).get("isRead"));
        List<String> shown = steps(row + "click:删除");
        assertTrue(asked("POST http://203.0.113.10:4569/rsmas2/list/notice/delete").endsWith("id=N004&"));
        // After N004 is deleted, N005 moves up into index 3.
        assertEquals("N005", rows("notice").get(3).get("id"));
        assertFalse(shown.contains("关于开展党建学习的通知"));
        // 20 rows less the deleted one give 19.
        assertEquals(19, rowCount(R.id.xListView));

        shown = steps("click:关于做好安全生产检查的通知");
        assertTrue(top() instanceof FromActivity);
        assertTrue(shown.contains("请各单位按照做好安全生产检查的要求认真落实。"));
    }
}
