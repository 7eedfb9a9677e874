/*
 * Maps a phone-keypad key index to its letters and turns those letters into query text for a
 * letter search. getArrary looks up a key's letters, getArraryStrs crosses the letter strings
 * built so far with the next key's letters, and getArraryStr turns a letter array into SQL "like"
 * conditions.
 */
package com.lorvinia.keyboard;

public class Logogram {
	
	
	public void logogram(int tag){
	};
	/**
	 * Indexed by key number, so index 2 gives "a","b","c"; indexes 0 and 1 are empty, and a tag
	 * outside 0 to 12 makes getArrary throw ArrayIndexOutOfBoundsException.
	 */
	public static String[][] spell = { {}, {}, { "a", "b", "c"}, { "d", "e", "f" },
	        { "g", "h", "i" }, { "j", "k", "l" }, { "m", "n", "o" },
	        { "d", "e", "f" }, { "d", "e", "f" }, { "d", "e", "f" },
	        { "p", "q", "r","s"}, { "t", "u", "v" },{"w", "x", "y", "z"}
	};
	String earchSpell="";
	public Logogram(){
	}; 
	
	public String [] getArrary(int tag){
		
		return spell[tag];
		
	};
	/**
	 * 单拼音搜索
	 * @param Arraay 查询字符串
	 * @return
	 */
	public String getArraryStr(String [] Arraay){
		String spellCombin="";
		if (Arraay!=null) {
			for(String sNew:Arraay){
				if (sNew!=null) {
					// Each clause starts with " or ", so {"a","b"} gives " or cractPyjx like '%a%'
					// or cractPyjx like '%b%'"; null or empty input gives "".
					spellCombin=spellCombin+" or cractPyjx like '%"+sNew+"%'";
				}
			}
		}
		return spellCombin;
		
	};
	
	/**
	 * 多拼音搜索
	 * @param strings 查询其中字符串
	 * @param strings2 查询字符串
	 * @return
	 */
	public String [] getArraryStrs(String [] strings,String [] strings2){
		String spellCombin="";
		if (strings==null) {
			for(String sNew:strings2){
				spellCombin=spellCombin+sNew+",";
			}
			
		}else {
			// Builds every prefix-plus-letter pair, e.g. {"a","b"} with {"d","e"} gives
			// "ad,ae,bd,be,"; a null first array means the first key press, so the letters are
			// used alone.
			for(String sOld:strings){
				for(String sNew:strings2){
					spellCombin=spellCombin+sOld+sNew+",";
				}	
			}
			
		}
		
		if (spellCombin==null||spellCombin.equals("")) {
			return null;
		} else {
			// Drops the trailing comma before splitting; an empty result (either array empty)
			// returns null.
			return spellCombin.substring(0, spellCombin.length()-1).split(",");
		}
		
	};
	
	
};
