package com.example.risenstapp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JsonToParserTest {

	@Test
	public void joinsTheFirstCandidateOfEachWord() {
		// ws holds the words and cw the candidates for each word. Only the first w of each word is
		// kept, so 今天 wins over 金天.
		String json = "{\"sn\":1,\"ls\":false,\"ws\":["
				+ "{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"今天\"},{\"sc\":0,\"w\":\"金天\"}]},"
				+ "{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"开会\"}]},"
				+ "{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\"。\"}]}]}";
		assertEquals("今天开会。", JsonToParser.parseIatResult(json));
	}

	@Test
	public void resultWithoutWordsIsEmpty() {
		// An empty ws gives the empty string, not null.
		assertEquals("", JsonToParser.parseIatResult("{\"sn\":2,\"ls\":true,\"ws\":[]}"));
	}
}
