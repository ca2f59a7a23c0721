/*
 * Type-level annotation carrying one properties file path; RUNTIME retention keeps it readable
 * through reflection.
 */
package com.fenreren.ars786.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: LocalDataAnnotation
 * @Description: 本地数据注解，用注解的方式给本地数据读取和保存的工厂类配置配置文件名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LocalDataAnnotation {
   /**
    * Used when an annotated type sets no value.
    */
   String value() default "/data/local_data.properties" ;
}
