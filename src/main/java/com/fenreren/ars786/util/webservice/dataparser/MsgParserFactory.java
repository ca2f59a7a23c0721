/*
 * Declares one method that hands out a MsgParser.
 */
package com.fenreren.ars786.util.webservice.dataparser;

/*
 * MsgParserFactory: 结果解析类工厂,用于在工厂中提供响应的msgParser
 * 
 * */

public interface MsgParserFactory {
	
	public MsgParser getResultParser();
}
