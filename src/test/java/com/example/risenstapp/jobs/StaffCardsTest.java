package com.example.risenstapp.jobs;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.GridViewActivity;
import com.example.risenstapp.activity.RepresentStyleActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** LT_Nine_009 GridViewActivity (业务大厅) opens LT_STR_003 RepresentStyleActivity (领导简介): cards, search, a card's detail. */
public class StaffCardsTest extends ListJob {

    @Test
    @Override
    public void run() throws Exception {
        List<String> shown = steps("click:业务大厅");
        assertTrue(top() instanceof GridViewActivity);
        assertTrue(shown.containsAll(java.util.Arrays.asList("文件查询", "会议安排", "领导简介", "在线视频")));
        shown = steps("click:领导简介");
        assertTrue(top() instanceof RepresentStyleActivity);
        // Four staff cards.
        assertEquals(4, rowCount(R.id.xListView));
        assertTrue(shown.contains("陈建国") && shown.contains("主持全面工作"));
        shown = steps("click:fileSearch;type:edtSearch=信息化");
        // Only one card matches 信息化; 刘晓梅 is then opened.
        assertEquals(1, rowCount(R.id.xListView));
        shown = steps("click:刘晓梅");
        assertTrue(top() instanceof FromActivity);
        assertTrue(shown.contains("历任信息科科长、办公室主任。"));
    }
}
