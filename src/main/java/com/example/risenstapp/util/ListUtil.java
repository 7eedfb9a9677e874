package com.example.risenstapp.util;

import com.example.risenstapp.model.OrgAndAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录逐级进入组织时保存各上级的列表，返回时逐级取出
 */
public class ListUtil {

	private List<List<OrgAndAct>> lists = new ArrayList<List<OrgAndAct>>();

	/**
	 * 进入下一级前保存当前级的列表（存一份拷贝，调用方之后改动自己的列表不影响已保存的）
	 */
	public void addList(List<OrgAndAct> list) {
		lists.add(new ArrayList<OrgAndAct>(list));
	}

	/**
	 * 取出并移除上一级的列表；已在最上一级时返回null（调用方据此关闭页面）
	 */
	public List<OrgAndAct> getList() {
		if (lists.isEmpty()) {
			return null;
		}
		// Last in, first out: the most recently saved level, the direct parent, comes back first.
		return lists.remove(lists.size() - 1);
	}
}
