/*
 * Type-level annotation carrying one properties file name, kept at runtime so reflection can read
 * it.
 */
package com.fenreren.ars786.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: WsDataAnnotation
 * @Description: WS数据注解，用注解的方式给与WS交互的请求和返回的数据的工厂类配置配置文件名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WsDataAnnotation {
    /**
     * Unlike the local-data default, this has no leading slash.
     */
    String value() default "ws_data.properties" ;
}
