package com.fenreren.ars786.telematics.data;

import com.fenreren.ars786.annotation.LocalDataAnnotation;

/**
 * @ClassName: LocalData
 * @Description: 这里使用了一个标记接口的设计模式，这是一个标记接口
 */
@LocalDataAnnotation
public interface LocalData {
}
