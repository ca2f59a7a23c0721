/*
 * Both public methods open a stream and hand it to load. load parses the stream as UTF-8
 * properties and copies the entries into a new HashMap. Any IOException, including a missing file,
 * gives null, and so does a file with no entries. Callers must therefore check for null before
 * using the map.
 */
package com.fenreren.ars786.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * @ClassName: ConfigFileUtil
 * @Description: 读取properties配置文件（UTF-8）。文件不存在或没有内容时返回null。
 */
public class ConfigFileUtil {

	/** 读取assets下的配置文件 */
	public static Map<String, String> getAssetsPropertiesMap(Context context, String fileName) {
		try {
			return load(context.getAssets().open(fileName));
		} catch (IOException e) {
			return null;
		}
	}

	/** 读取设备上的配置文件，path为绝对路径 */
	public static Map<String, String> getLocalMethodMap(String path) {
		try {
			return load(new FileInputStream(path));
		} catch (IOException e) {
			return null;
		}
	}

	private static Map<String, String> load(InputStream is) throws IOException {
		Properties properties = new Properties();
		try {
			// The reader makes Properties decode UTF-8 instead of the ISO-8859-1 it uses for raw
			// byte streams.
			properties.load(new InputStreamReader(is, "UTF-8"));
		} finally {
			// Closed here in every case, so callers hand the stream over and never close it
			// themselves.
			is.close();
		}
		if (properties.isEmpty()) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		// stringPropertyNames skips any keys or values that are not strings.
		for (String key : properties.stringPropertyNames()) {
			map.put(key, properties.getProperty(key));
		}
		return map;
	}
}
