/*
 * Static input checks: password and mobile-number formats by regex, numeric strings by character
 * scan, and network reach by opening a URL connection. NorFlashData uses isNaturalNumber to decide
 * whether a stored due time can be parsed.
 */
package com.fenreren.ars786.util.verification;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Pattern;

/**
 * @ClassName: VerficationUtil
 * @Description: 验证工具
 */
public final class VerficationUtil {

	
	/**
	 * @Title: ValidateLoginPwd
	 * @Description: (验证密码是否符合要求)
	 */
	public static boolean ValidateLoginPwd(String password) {
		// Exactly 6 to 8 ASCII letters or digits; a null password makes matcher throw
		// NullPointerException.
		String reg = "^[A-Za-z0-9]{6,8}$";
		return Pattern.compile(reg).matcher(password).matches();
	}
	
	/**
	 * 验证手机号
	 * */
	public static boolean isMobileNO(String mobiles) {
		// 11 digits in all, with 15 followed by any digit but 4, so 15412345678 fails.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,3,5-9]))\\d{8}$");
		return p.matcher(mobiles).matches();
	}


	/**
	 * 	验证手机号
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNONew(String mobiles){
		// Looser: any digit may follow 13, 15 or 18.
		Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");
		return p.matcher(mobiles).matches();
	}


	/** 能够连接互联网返回true否则返回false */
	public static boolean isConnectInternet(String spec) {
		boolean isConnect = false;
		if (spec == null) {
			throw new RuntimeException("接受的spec参数为null，请给spec赋值！！");
		}
		try {
			// A malformed spec is rethrown unchecked, while a failed connect only returns false.
			URL url = new URL(spec);
			URLConnection urlCon = url.openConnection();
			urlCon.connect();
			isConnect = true;
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		} catch (IOException e1) {
			isConnect = false;
		}
		return isConnect;
	}

	/**
	 * @Title: isNum
	 * @Description: (判断是否为数字，可带负号和小数点)
	 */
	public static boolean isNum (String number) {
		String numberStr = number;
		if (numberStr != null && !"".equals(numberStr)) {
			// Strips one leading minus; "-" alone keeps it and fails the digit scan, as does
			// "--5".
			if (numberStr.startsWith("-") && !numberStr.endsWith("-")) {
				numberStr = numberStr.substring(1);
			}
			if (!numberStr.endsWith(".")) {
				// "3.5" splits into two parts and passes; ".5" has an empty first part and "1.2.3"
				// has three, so both fail.
				String[] arr = numberStr.split("\\.");
				if (arr.length > 2) {
					return false;
				}
				for (int i = 0; i < arr.length; i++) {
					if ("".equals(arr[i])) {
						return false;
					}
				}
				for (char ch : numberStr.toCharArray()) {
					if (ch != '.') {
						if (!Character.isDigit(ch)) {
							return false;
						}
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * @Title: isNaturalNumber
	 * @Description: (判断是否为自然数)
	 */
	public static boolean isNaturalNumber(String number) {
		if (number != null && !"".equals(number)) {
			// "0" passes; null, "", "-1" and "1.0" fail.
			for (char ch : number.toCharArray()) {
				if (!Character.isDigit(ch)) { // 如果不是数字
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
