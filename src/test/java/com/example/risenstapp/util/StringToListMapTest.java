package com.example.risenstapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class StringToListMapTest {

	@Test
	public void splitsAttachmentsAndKeepsEqualsInValues() {
		// CustomXmlListView 的输入：列表 toString 后各项间改用全角逗号
		String s = "[{fileName=a,b.doc， fileUrl=http://h/down?id=5， fileSize=12kb， downloadType=0}，"
				+ " {fileName=c.pdf， fileUrl=http://h/c.pdf， fileSize=1MB， downloadType=}]";
		// Items and pairs are split only on the full-width comma "，", so the ASCII comma in
		// "a,b.doc" stays in the file name, and the "=" in the URL's query stays in the value.
		List<Map<String, String>> list = new StringToListMap().getListMap(s);
		assertEquals(2, list.size());
		assertEquals("a,b.doc", list.get(0).get("fileName"));
		assertEquals("http://h/down?id=5", list.get(0).get("fileUrl"));
		assertEquals("12kb", list.get(0).get("fileSize"));
		assertEquals("0", list.get(0).get("downloadType"));
		assertEquals("c.pdf", list.get(1).get("fileName"));
		// A key with nothing after "=" maps to an empty string, not to null.
		assertEquals("", list.get(1).get("downloadType"));
	}

	@Test
	public void withoutBracesTheWholeTextIsOneAttachment() {
		// Without "[" and "{" the whole text is read as one map.
		List<Map<String, String>> list = new StringToListMap().getListMap("fileName=a.txt，fileUrl=http://h/a.txt");
		assertEquals(1, list.size());
		assertEquals("a.txt", list.get(0).get("fileName"));
		assertEquals("http://h/a.txt", list.get(0).get("fileUrl"));
	}

	@Test
	public void emptyListGivesNoAttachments() {
		assertTrue(new StringToListMap().getListMap("[]").isEmpty());
	}
}
