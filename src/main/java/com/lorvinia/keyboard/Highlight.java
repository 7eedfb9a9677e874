package com.lorvinia.keyboard;

public class Highlight {

	/**
	 * 对查询字段拼音高亮
	 * @param SourceText 源字符串
	 * @param OpptText 原字符串
	 * @param KeyWord  关键字
	 * @return
	 */
	public String contarstPySz(String SourceText,String OpptText,String KeyWord){
		// ChatPo is found in OpptText but used to cut SourceText, so both strings must keep the
		// same character positions.
		String newString=SourceText;
		int ChatPo=OpptText.indexOf(KeyWord);
		boolean b1=ChatPo!=-1;
		// This only checks overall length; ChatPo plus the keyword length must still fit inside
		// SourceText or substring throws.
		boolean b2=SourceText.length()>=KeyWord.length();
		if (b1&b2) {
			newString=SourceText.substring(0, ChatPo)+"<font color=\"#ff0000\">"+SourceText.substring(ChatPo,KeyWord.length()+ChatPo)+"</font>"+SourceText.substring(KeyWord.length()+ChatPo);
		}
		return newString;
		
	};
	/**
	 * 对查询字段相同高亮
	 * @param SourceText 源字符串
	 * @param KeyWord  关键字
	 * @return
	 */
	public String contrastSameSpell(String SourceText,String KeyWord){
		// Every occurrence is wrapped, not just the first; an empty KeyWord would insert the tag
		// between every character.
		String newString="";
		String Gos="<font color=\"#ff0000\">"+KeyWord+"</font>";
		newString=SourceText.replace(KeyWord, Gos);
		return newString;
		
	};

};
