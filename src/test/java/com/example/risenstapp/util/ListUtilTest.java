package com.example.risenstapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.risenstapp.model.OrgAndAct;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ListUtilTest {

	@Test
	public void returnsLevelsInReverseOrderThenNull() {
		// getList hands back levels last-added first and gives null once none are left.
		ListUtil listUtil = new ListUtil();
		List<OrgAndAct> top = new ArrayList<OrgAndAct>();
		top.add(new OrgAndAct());
		List<OrgAndAct> second = new ArrayList<OrgAndAct>();
		second.add(new OrgAndAct());
		second.add(new OrgAndAct());
		listUtil.addList(top);
		listUtil.addList(second);
		// 保存的是拷贝：之后改动调用方的列表不影响已保存的那一级
		second.clear();

		// second's two items come first, then top's one, then null.
		assertEquals(2, listUtil.getList().size());
		assertEquals(1, listUtil.getList().size());
		assertNull(listUtil.getList());
	}
}
