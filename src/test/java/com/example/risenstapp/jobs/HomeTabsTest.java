package com.example.risenstapp.jobs;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.WeChatDetailActivity;
import com.example.risenstapp.adapter.FromListDataAdapter;
import com.example.risenstapp.fragment.ApplicationFragment;
import com.example.risenstapp.fragment.TabListFragment;
import com.example.risenstapp.model.FromListData;

import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The home menu's list fragments: ListFormFragment1 (Application05), TabFormFragment (Application04), NewsTabFragment (Application03). */
public class HomeTabsTest extends ListJob {

    /** Moments: a like is added at the stand-in and the list reloads; a moment opens FT_TAB_400 WeChatDetailActivity. */
    @Test
    @Override
    public void run() throws Exception {
        List<String> shown = steps("click:列表");
        assertTrue(shown.contains("今天的业务培训收获很大，感谢组织！") && shown.contains("3"));
        shown = steps("click:tv_likes");
        assertEquals("4", rows("moments").get(0).get("likes"));
        assertTrue(shown.contains("4"));
        shown = steps("click:今天的业务培训收获很大，感谢组织！");
        assertTrue(top() instanceof WeChatDetailActivity);
        assertTrue(shown.contains("一起加油！") && shown.contains("下次培训也报名。") && !shown.contains("确实不错。"));
    }

    /** A long moment: scrolled to its last comment, which has no time, the reused row shows no other comment's time. */
    @Test
    public void longMoment() throws Exception {
        steps("click:列表");
        for (int i = 0; i < 17; i++) {
            Map<String, String> row = new java.util.LinkedHashMap<String, String>();
            row.put("momentId", "S01");
            row.put("name", "wangwu");
            row.put("time", i < 16 ? "2026-12-14 08:00" : "");
            row.put("content", "评论" + i);
            server.rows("momentComments").add(row);
        }
        String down = "drag:xListView1=0.5 0.9,0.5 0.05;";
        steps("click:今天的业务培训收获很大，感谢组织！;" + down + down + down);
        ListView list = (ListView) top().findViewById(R.id.xListView1);
        android.view.View last = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView content = (android.widget.TextView) list.getChildAt(i).findViewById(R.id.tv_content);
            last = content != null && content.getText().toString().equals("评论16") ? list.getChildAt(i) : last;
        }
        assertEquals("", ((android.widget.TextView) last.findViewById(R.id.tv_time)).getText().toString());
    }

    /** Work tabs load their rows by the tab's id; a row opens its detail. */
    @Test
    public void workTabs() throws Exception {
        List<String> shown = steps("click:待办");
        assertTrue(shown.contains("审核年度预算草案") && !shown.contains("签发年度工作要点"));
        shown = steps("click:已办");
        assertTrue(shown.contains("签发年度工作要点") && !shown.contains("审核年度预算草案"));
        shown = steps("click:签发年度工作要点");
        assertTrue(top() instanceof FromActivity);
        assertTrue(shown.contains("2026-01-10"));
    }

    /** News tabs: the notice list, the app grid and back, and a chat where a message is sent. */
    @Test
    public void newsTabs() throws Exception {
        steps("click:资讯");
        assertTrue(((FragmentActivity) top()).getSupportFragmentManager().findFragmentById(R.id.rlFragmentContent) instanceof TabListFragment);
        steps("click:应用");
        assertTrue(((FragmentActivity) top()).getSupportFragmentManager().findFragmentById(R.id.rlFragmentContent) instanceof ApplicationFragment);
        List<String> shown = steps("click:通知");
        assertTrue(((FragmentActivity) top()).getSupportFragmentManager().findFragmentById(R.id.rlFragmentContent) instanceof TabListFragment);
        assertTrue(shown.contains("关于召开年度工作会议的通知") && !shown.contains("图片新闻"));
        shown = steps("click:交流;type:edtIMContent=收到;click:btnSendMsg");
        Map<String, String> sent = rows("chat").get(0);
        assertEquals("收到", sent.get("content"));
        assertTrue(shown.contains("收到") && shown.contains("下午的会议改到三点了。"));
    }

    /** News tab: the user scrolls the notices on until the next page loads, opens one and comes back: the list shows each notice once. */
    @Test
    public void newsPagesAfterComingBack() throws Exception {
        String down = "drag:xListView=0.5 0.9,0.5 0.05;";
        steps("click:资讯;" + down + down + down);
        assertNotNull(asked("page=2&"));
        steps("click:关于开展健康体检的通知;back");
        FromListData data = ((FromListDataAdapter) ((HeaderViewListAdapter) ((ListView) top().findViewById(R.id.xListView))
                .getAdapter()).getWrappedAdapter()).getData();
        Set<String> ids = new HashSet<String>();
        for (Map<String, String> row : data.data) {
            assertTrue(row.get("id"), ids.add(row.get("id")));
        }
        assertTrue(ids.contains("N001"));
    }
}
