/*
 * Sends SOAP 1.1 calls to a web service whose namespace and URL are read from an assets properties
 * file named by the class annotation. One shared instance serves every caller. initWsClient loads
 * the settings. Either soapGetInfo overload then builds a request from the method name and
 * parameters and hands it to soapGet, which adds the authentication header, posts over HTTP and
 * returns the response as a string. Calls depend on the fields set by initWsClient, so it must run
 * first.
 */
package com.fenreren.ars786.util.webservice;

import android.content.Context;

import com.fenreren.ars786.annotation.WsDataAnnotation;
import com.fenreren.ars786.util.ConfigFileUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

//注解里的值是初始化用的配置文件名.
@WsDataAnnotation
public class WsClient {
	private String wsUrl ;

	private String nameSpace ;
	
	private String testWebservice ;
	
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static WsClient wc = new WsClient() ;
	
	//单例模式,构造方法私有化,请使用getInstance()方法来获得对象.
	private WsClient(){
		
	}
	
	public final static WsClient getInstance(){
		return wc ;
	}
	
	/**
	 * Only the exact string "test" in test_webservice selects the test_ keys; any other or missing
	 * value selects name_space and ws_url. Returns this so calls can be chained.
	 */
	public WsClient initWsClient(Context currentContext){
		//获取注释里面的属性file名称,这个注释用于初始化的配置文件.
		String fileName = getClass().getAnnotation(WsDataAnnotation.class).value();
			//获取配置文件的信息.
			Map<String, String> map = ConfigFileUtil.getAssetsPropertiesMap(currentContext, fileName);
			if(map == null){
				throw new RuntimeException("webservice配置文件无信息！！！::"+fileName) ;
			}
			
			testWebservice = map.get("test_webservice") ;
			//如果配置文件里面的值为test,那么去取测试环境对应的值,否则反之.
			if("test".equals(testWebservice)){
				nameSpace = map.get("test_name_space") ;
				wsUrl = map.get("test_ws_url") ;
			}else{
				nameSpace = map.get("name_space") ;
				wsUrl = map.get("ws_url") ;
			}
			return this ;
	}
	
	
	/*
	 * soap协议的调用,需要传入方法名,和一个键值对,然后返回结果
	 * parameters:
	 * 			methodName:要调用的方法名称
	 * 			key:参数名
	 * 			value:参数值
	 * return:
	 * 			soap访问后返回对应的的结果字符串.
	 * */
	public String soapGetInfo(String methodName,String key,String value)throws IOException, XmlPullParserException{
		if(methodName==null){
			throw new RuntimeException("传入的方法名不能为null！！");
		}
		// No separator is added between namespace and method name, so "ns/" plus "GetUser" gives
		// "ns/GetUser".
		String soapAction= nameSpace + methodName; // 设置SOAP action属性

		SoapObject request = new SoapObject(nameSpace, methodName); // 设置命名空间和要调用的方法名称

		request.addProperty(key, value);
		
		return soapGet(request, soapAction, methodName);
	}
	
	/*
	 * soap协议的调用,需要传入方法名,和键值对,然后返回结果
	 * parameters:
	 * 			methodName:要调用的方法名称
	 * 			set:一系列键值对
	 * return:
	 * 			soap访问后返回对应的的结果字符串.
	 * */
	public String soapGetInfo(String methodName,LinkedHashMap<?,?> set)throws IOException, XmlPullParserException{
		if(methodName==null){
			throw new RuntimeException("传入的方法名不能为null！！");
		}
		
		if(set == null){
			throw new RuntimeException("参数列表set不能为空，请初始化！！") ;
		}
		
		// 设置SOAP action属性
		String soapAction= nameSpace + methodName; 
		// 设置命名空间和要调用的方法名称
		SoapObject request = new SoapObject(nameSpace, methodName); 
		
		//声明一个迭代器,将set中的放入进去,用于取键值对.
		Iterator<?> iter = set.entrySet().iterator() ;
		// LinkedHashMap iterates in insertion order, so parameters go into the request in the
		// order they were put in. A null value is sent as an empty string.
		while(iter.hasNext()){
			//这个也是一个map里面的内部类,Entry表示键值.把获得的内容先给一个map
			Map.Entry<?,?>  entryTemp = (Map.Entry<?, ?>)iter.next() ;
			//map里面还是不能出现null,所以这里要判断一下.
			Object key = entryTemp.getKey() ;
			Object val = entryTemp.getValue() ;
			if(key == null || val == null){
				request.addProperty(key.toString(), "") ;
			}else{
				request.addProperty(key.toString(), val.toString());
			}
		}
		
		return soapGet(request, soapAction, methodName);
	}
	
	private String soapGet(SoapObject request,String soapAction,String methodName) throws IOException, XmlPullParserException{
		SoapAuthHeader soapHeader = new SoapAuthHeader() ;
		//首先,先生成一个mySoapHeader.
		Element[] header = soapHeader.buildAuthHeader() ;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11) ; // 生成调用WebService方法的SOAP请求信息。并指定SOAP的版本
		
		// Lets ksoap2 serialize the request in the style .NET services expect.
		envelope.dotNet = true ;  
	    
		envelope.headerOut = header ;
		
		envelope.bodyOut = request ;
		
		envelope.setOutputSoapObject(request) ;

		HttpTransportSE hts = new HttpTransportSE(wsUrl);
					
		// Blocking network call; a transport failure surfaces as IOException and an unparsable
		// reply as XmlPullParserException.
		hts.call(soapAction, envelope);				
		
		Object response = envelope.getResponse(); // 使用getResponse方法获得WebService方法的返回结果。
		return response.toString() ;
	}

}
