package com.fenreren.ars786.util.webservice.dataparser.impl;

import com.fenreren.ars786.util.webservice.dataparser.MsgParser;

import java.util.HashMap;

/**
* Protocol1Parser :解析webservice返回类型的工具类
* 采用工厂模式
*
*/

public class Protocol1Parser implements MsgParser {

	@Override
	public HashMap parseResult(String msg) {
		HashMap resultMap = new HashMap();
		HashMap contentMap = new HashMap();
			// Expected shape, e.g. "state:0&content:{a#1,b#}" gives state "0" and a content map
			// {a=1, b=""}.
			if (msg != null && !"".equals(msg) && msg.contains("&")) {
				String[] result = msg.split("&");
				// Only the text after the first colon of the first part is kept as state.
				String state = result[0].split(":")[1];
				String content = result[1];
				content = content.substring(content.indexOf(":") + 1);
				resultMap.put("state", state);
				resultMap.put("content", content);
			}

			// Braces are removed anywhere in the content, and commas split pairs, so neither can
			// appear inside a value.
			// A message without a content part gives null, as an element without a key does.
			if (resultMap.get("content") == null) {
				return null;
			}
			String[] contentArray = resultMap.get("content").toString().replace("{", "").replace("}", "").split(",");

			for (String str : contentArray) {
				// split drops trailing empty strings: "b#" has length 1 and gives an empty value,
				// and a lone "#" has length 0 and nulls the whole result. In "a#1#2" the value is
				// "1".
				String[] tempArray = str.split("#");
				/**
				 * 判断无法取出值,所以连键都没有,整个元素便是空格,则map返回null.
				 * */
				if (tempArray.length == 0) {
					contentMap = null;
					break;
				}
				String value;
				/**
				 * 这个判断是为了防止原来有#,但是后面没有值.这个也需要占用,所以判断值得个数,如果为1,则给他添一个空字符串而已
				 * */
				if (tempArray.length == 1) {
					value = "";
				} else {
					value = tempArray[1];
				}

				String key = tempArray[0];
				contentMap.put(key, value);
			}
		return contentMap;
	}
}
