package com.lorvinia.util;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 带扩展元素 &lt;x xmlns="..."&gt;...&lt;/x&gt; 的聊天消息，用于发送文件、图片消息（mediadata）。
 */
public class ChatMessage extends Message {

	/** 添加扩展 &lt;x xmlns="ns"&gt;innerXml&lt;/x&gt;，innerXml 原样写出 */
	public void setX(final String ns, final String innerXml) {
		addExtension(new PacketExtension() {
			@Override
			public String getElementName() {
				return "x";
			}

			@Override
			public String getNamespace() {
				return ns;
			}

			@Override
			public String toXML() {
				return "<x xmlns=\"" + ns + "\">" + innerXml + "</x>";
			}
		});
	}
}
