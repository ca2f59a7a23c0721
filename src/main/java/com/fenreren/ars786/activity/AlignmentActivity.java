/*
 * Base Activity. It registers each instance with AlignmentApplication so that finishAllActivity
 * can close them all, and it loads device data by reflection. In onCreate it looks up
 * @LocalDataAnnotation on the class named by subClassName and passes the annotation value to
 * ConfigFileUtil to get a map of class and method names. From that map it calls a factory's static
 * getter, then its create method, to get a LocalTelematicsData. Five values from that object are
 * copied into sysProperties. Subclasses must call setSubClassName before onCreate runs, or nothing
 * is loaded and both getters throw.
 */
package com.fenreren.ars786.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fenreren.ars786.AlignmentApplication;
import com.fenreren.ars786.annotation.LocalDataAnnotation;
import com.fenreren.ars786.telematics.data.LocalTelematicsData;
import com.fenreren.ars786.telematics.factory.TelematicsDataFactory;
import com.fenreren.ars786.util.ConfigFileUtil;
import com.fenreren.ars786.util.DebugLogUtil;

import java.lang.reflect.Method;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * 本系统继承此类 此类直接继承Activity
 *
 */
@SuppressLint("NewApi")
public class AlignmentActivity extends Activity {
	
	/**
	 * Binary class name of the subclass, used with Class.forName. While it is empty, initLocalData
	 * finds no annotation.
	 */
	private String subClassName = "";
	public static final String SYS_TERMINAL_ID = "sys_terminal_id";
	public static final String SYS_OPERATE_MODE = "sys_operate_mode";
	public static final String SYS_ACTIVE_FLAG = "sys_active_flag";
	public static final String SYS_DEBUG_FLAG = "sys_debug_flag";
	public static final String SYS_DUE_TIME = "sys_due_time";
	/**
	 * Stays null until initLocalData finds both the annotation and a config map.
	 */
	private Map<String,Object> sysProperties = null;
	public static final String TAG = "AlignmentActivity";
	public static DebugLogUtil dlu = DebugLogUtil.getInstance(); // 系统日志类
	
	private LocalTelematicsData localTelematicsData;
	private AlignmentApplication alignmentApp;
	
	public Map<String,Object> getSysProperties(){
		if(sysProperties==null){
			// Throws instead of returning null, so callers do not need to null-check.
			throw new RuntimeException("如要获取系统信息，必须添加@LocalDataAnnotation注入系统信息");
		}else{
			return sysProperties;
		}
	}
	
	public void setSubClassName(String subClassName) {
		this.subClassName = subClassName;
	}
	
	public LocalTelematicsData getLocalTelematicsData(){
		if(localTelematicsData==null){
			// An empty subClassName means setSubClassName was never called. Otherwise the
			// annotation or the config map was missing.
			if("".equals(subClassName)){
				throw new RuntimeException("请在构造函数中设置当前Activity的二进制名称:this.setSubClassName(this.getClass().getName();)");
			}else{
				throw new RuntimeException("如要获取系统信息，必须添加@LocalDataAnnotation注入系统信息，");
			}
		}
		return localTelematicsData;
	}
	
	
	/**
	 * 使用Activity类的项目中的Activity设置是否打印日志
	 * @param enable
	 */
	public void allowPrintDebugLog(boolean enable){
		dlu.setEnable(enable);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Application tempApp =  this.getApplication();
		// Registration happens only when the manifest application is an AlignmentApplication.
		// Otherwise alignmentApp stays null and finishAllActivity throws.
		if(tempApp instanceof AlignmentApplication){
			alignmentApp = (AlignmentApplication) tempApp;
			alignmentApp.arrayDeque.add(this);
		}
		 
		
		super.onCreate(savedInstanceState);
		
		// Runs after super.onCreate, using whatever subClassName was set before this point.
		initLocalData(subClassName);

		
	}
	
	@Override
	protected void onDestroy() {
		if(alignmentApp!=null){
			alignmentApp.arrayDeque.remove(this);
		}
		super.onDestroy();
	}
	
	/**
	 * 关闭所有已记录的Activity
	 */
	public void finishAllActivity(){
		if(alignmentApp==null){
			throw new RuntimeException("如要使用此方法，请确保当前应用清单文件配置application为AlignmentApplication!!");
		}
		Deque<Activity> deque = alignmentApp.arrayDeque;
		// finish only requests closing. onDestroy later tries to remove each activity, which finds
		// nothing because the deque is cleared right after this loop.
		for (Activity activity : deque) {
			 activity.finish();
		}
		deque.clear();
	}
	
	private void initLocalData(String subClassName){
		LocalDataAnnotation lda = requestLocalData(subClassName);
		if(lda!=null){
			String reflectKey = lda.value();
			Map<String, String> reflectMap = ConfigFileUtil.getLocalMethodMap(reflectKey);
			if(reflectMap!=null){
				localTelematicsData = getLocalTelematicsDataObject(reflectMap);
				sysProperties = getLocalDatas(localTelematicsData);
			}
		}
	}
	
	/**
	 * 获取指定类上的@LocalDataAnnotation注解
	 * @param subClassName 类的二进制名称
	 * @return 类名为空时为null
	 */
	private LocalDataAnnotation requestLocalData(String subClassName) {
		Class<?> clazz = null;

		LocalDataAnnotation annotation;
		// A null or empty name returns null without loading a class. An unknown name turns
		// ClassNotFoundException into a RuntimeException.
		if(subClassName != null && !"".equals(subClassName)){
			try {
				clazz = Class.forName(subClassName);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			annotation = clazz.getAnnotation(LocalDataAnnotation.class);
		}else{
			annotation = null;
		}
		
		return annotation;
	}
	
	private LocalTelematicsData getLocalTelematicsDataObject(Map<String, String> reflectMap){
		try {
			// Config keys: "telematics_data_factory" is a class name, "get_instance" is a public
			// static no-argument method returning a TelematicsDataFactory, and "create_Data" is a
			// no-argument method returning a LocalTelematicsData.
			Class<?> clazz = Class.forName(reflectMap.get("telematics_data_factory"));
			Method getInstanceMethod = clazz.getMethod(reflectMap.get("get_instance"));
			TelematicsDataFactory telematicsDataFactory = (TelematicsDataFactory)getInstanceMethod.invoke(clazz);
			
			Method createDataMethod = telematicsDataFactory.getClass().getMethod(reflectMap.get("create_Data"));
			
			return (LocalTelematicsData)createDataMethod.invoke(telematicsDataFactory);
		} catch (Exception e) {
			// Any reflection or cast failure is replaced by one generic message, and the cause is
			// dropped.
			throw new RuntimeException("配置信息有错误，请检查系统配置文件！！！");
		}
	}
	
	private Map<String,Object> getLocalDatas(LocalTelematicsData ltd){
		Map<String,Object> map = new HashMap<String,Object>();
		
		// The keys are the public SYS_* constants, so callers read values back from
		// getSysProperties with those names.
		map.put(SYS_TERMINAL_ID, ltd.getLocalTerminalId());
		map.put(SYS_OPERATE_MODE, ltd.getLocalOperateMode());
		map.put(SYS_ACTIVE_FLAG, ltd.getLocalActiveFlag());
		map.put(SYS_DEBUG_FLAG, ltd.getLocalDebugFlag());
		map.put(SYS_DUE_TIME, ltd.getLocalDueTime());
		
		return map;
	}
	
	/**
	 * Does the same factory lookup and value copy in one step, but wraps a failure with its cause
	 * instead of a fixed message.
	 */
	private Map<String,Object> getLocalDatas(Map<String, String>  reflectMap){
		Map<String,Object> map = new HashMap<String,Object>();
		
		try {
			Class<?> clazz = Class.forName(reflectMap.get("telematics_data_factory"));
			Method getInstanceMethod = clazz.getMethod(reflectMap.get("get_instance"));
			TelematicsDataFactory telematicsDataFactory = (TelematicsDataFactory)getInstanceMethod.invoke(clazz);
			
			Method createDataMethod = telematicsDataFactory.getClass().getMethod(reflectMap.get("create_Data"));
			
			LocalTelematicsData ltd =  (LocalTelematicsData)createDataMethod.invoke(telematicsDataFactory);
			
			map.put(SYS_TERMINAL_ID, ltd.getLocalTerminalId());
			map.put(SYS_OPERATE_MODE, ltd.getLocalOperateMode());
			map.put(SYS_ACTIVE_FLAG, ltd.getLocalActiveFlag());
			map.put(SYS_DEBUG_FLAG, ltd.getLocalDebugFlag());
			map.put(SYS_DUE_TIME, ltd.getLocalDueTime());
			
			return map;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
