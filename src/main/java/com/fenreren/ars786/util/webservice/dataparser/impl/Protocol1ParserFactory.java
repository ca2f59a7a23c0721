/*
 * Provides one shared factory instance, created when the class loads. Its getResultParser returns
 * a new Protocol1Parser on each call.
 */
package com.fenreren.ars786.util.webservice.dataparser.impl;

import com.fenreren.ars786.util.webservice.dataparser.MsgParser;
import com.fenreren.ars786.util.webservice.dataparser.MsgParserFactory;

/**
* Protocol1ParserFactory
*
* provides the Protocol1Parser
* 
* @see  Protocol1Parser
*/

public class Protocol1ParserFactory implements MsgParserFactory {
	private static Protocol1ParserFactory p1pf = new Protocol1ParserFactory() ;
	
	//屏蔽掉构造方法
	private Protocol1ParserFactory(){}
	
	public static Protocol1ParserFactory getInstance(){
		return p1pf ;
	}
	
	@Override
	public MsgParser getResultParser() {
		// Parsers are not cached; each caller gets its own instance.
		return new Protocol1Parser() ;
	}

}
