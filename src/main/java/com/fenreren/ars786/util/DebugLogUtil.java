/*
 * Wraps android.util.Log behind one shared instance whose enable flag gates all five level
 * methods. Calling setEnable(false) silences every caller at once, since they all share this
 * instance. Each method substitutes defaults before logging so Log never receives a null or empty
 * tag or message.
 */
package com.fenreren.ars786.util;

import android.util.Log;

/**
 * @ClassName: DebugLogUtil
 * @Description: 调试打印日志工具类
 */

public class DebugLogUtil {
    //DebugLogUtil单例对象
    private static DebugLogUtil dlu = new DebugLogUtil();

    //是否输出调试信息的标记
    private boolean debugFlag = true;

    //构造函数私有化
    private DebugLogUtil(){

    }
    //获得DebugLogUtil实例对象
    public static DebugLogUtil getInstance(){
        return dlu;
    }

    /** 设置debugFlag的值 */
    public void setEnable(boolean flag) {
        // Affects every later call from any caller; logging starts enabled.
        this.debugFlag = flag;
    }

    //打印错误信息
    public void e(String tag, String content){
        if(debugFlag){
            // A null or empty tag becomes "DebugLogUtil" and null or empty content becomes a fixed
            // prompt message, e.g. e(null, "") logs that prompt under tag DebugLogUtil; the other
            // four methods do the same.
            Log.e(tag == null || "".equals( tag ) ? "DebugLogUtil":tag,content == null || "".equals( content ) ? "请输入要打印的信息！！" : content);
        }
    }
    //打印调试信息
    public void d(String tag, String content){
        if(debugFlag){

            Log.d(tag == null || "".equals( tag ) ? "DebugLogUtil":tag, content == null || "".equals( content ) ?"请输入要打印的信息！！":content);
        }
    }
    //打印普通信息
    public void i(String tag, String content){
        if(debugFlag){
            Log.i(tag == null || "".equals( tag ) ? "DebugLogUtil":tag,content == null || "".equals( content ) ? "请输入要打印的信息！！" : content);
        }
    }
    //打印详细信息
    public void v(String tag, String content){
        if(debugFlag){

            Log.v(tag == null || "".equals( tag ) ? "DebugLogUtil":tag, content == null || "".equals( content ) ?"请输入要打印的信息！！":content);
        }
    }
    //打印警告信息
    public void w(String tag, String content){
        if(debugFlag){
            Log.w(tag == null || "".equals( tag ) ? "DebugLogUtil":tag,content == null || "".equals( content ) ? "请输入要打印的信息！！" : content);
        }
    }

}
