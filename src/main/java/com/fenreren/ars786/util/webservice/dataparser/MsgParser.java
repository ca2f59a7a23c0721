/*
 * Declares the contract for turning a web-service result string into a HashMap, with parser
 * instances obtained through a MsgParserFactory. A nested class gathers the user-info key strings
 * as constants.
 */
package com.fenreren.ars786.util.webservice.dataparser;

import java.util.HashMap;

/**
* MsgParser :解析webservice返回类型的工具类集合接口
* 采用工厂模式
*
* @see  MsgParserFactory
*/

public interface MsgParser {
	/**
	 * msg the sourceMsg
	 */
	public HashMap parseResult(String msg);
	
	/**
	 * A class nested in an interface is implicitly public and static, so its constants are reached
	 * as MsgParser.UserInfoKey.USERINFO_NAME without any instance.
	 */
	final class UserInfoKey{
		
		public static final String USERINFO_USERID = "userid" ;
		public static final String USERINFO_NAME = "name" ;
		public static final String USERINFO_SEX = "sex" ;
		public static final String USERINFO_INSUREID = "insureid" ;
		public static final String USERINFO_ENGINENUM = "enginenum";
		public static final String USERINFO_CARPLATES = "carplates";
		public static final String USERINFO_VIN = "vin";
		public static final String USERINFO_CARTYPE = "cartype";
		public static final String USERINFO_CARBRAND = "carbrand";
		public static final String USERINFO_STALLTYPE = "stalltype" ;
		public static final String USERINFO_ORDERID = "orderid" ;
		public static final String USERINFO_MOBILE = "mobile" ;
		public static final String USERINFO_CARINSURE = "carinsure" ;
		public static final String USERINFO_MILEAGE = "mileage" ;
		public static final String USERINFO_INSDATE = "insdate" ;
		public static final String USERINFO_CANTYPE = "cantype" ;
		public static final String USERINFO_ACTMARK = "actmark" ;
		public static final String USERINFO_BUYDATE = "buydate" ;
		public static final String USERINFO_SERVICEDUETIME = "serviceduetime" ;
		public static final String USERINFO_EMECONCALL = "emeconcall" ;
		public static final String USERINFO_EMECONPER = "emeconper" ;

	}
}
