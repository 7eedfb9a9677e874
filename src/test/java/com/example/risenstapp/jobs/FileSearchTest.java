package com.example.risenstapp.jobs;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.SearchFileActivity;
import com.example.risenstapp.activity.TabLayoutActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** LTSH_STR_001 SearchFileActivity (文件查询): search by the chosen field; no match leaves the list empty; a hit opens. */
public class FileSearchTest extends ListJob {

    @Test
    @Override
    public void run() throws Exception {
        steps("click:业务大厅;click:文件查询");
        assertTrue(top() instanceof SearchFileActivity);
        // Nothing has been searched yet, so the list starts empty.
        assertEquals(0, rowCount(R.id.xList));
        List<String> shown = steps("click:fileSearch;click:发文单位;type:edtSearch=财务");
        // The keyword is encoded twice: 财务 becomes %E8%B4%A2%E5%8A%A1, and each % then becomes
        // %25. searchType follows the field chosen, sender for 发文单位.
        assertNotNull(asked("docs?searchWhere=%25E8%25B4%25A2%25E5%258A%25A1&searchType=sender"));
        assertEquals(2, rowCount(R.id.xList));
        assertTrue(shown.contains("关于加强财务管理的意见") && shown.contains("关于年度预算编制的通知"));
        // A keyword with no match must clear the earlier hits.
        steps("type:edtSearch=没有这个单位");
        assertEquals(0, rowCount(R.id.xList));
        // The keyword is retyped to bring the hit back before opening it.
        shown = steps("type:edtSearch=财务;click:关于年度预算编制的通知");
        assertTrue(top() instanceof TabLayoutActivity);
        assertTrue(shown.contains("办发〔2025〕5号"));
    }
}
