/*
 * Abstract factory declaring one creation method per storage backend, each returning the shared
 * LocalTelematicsData interface.
 */
package com.fenreren.ars786.telematics.factory;

import com.fenreren.ars786.telematics.data.LocalTelematicsData;

/**
 * @ClassName: TelematicsDataFactory
 * @Description: 本地数据存储的工厂类
 */

public  interface TelematicsDataFactory {

    LocalTelematicsData createNorFlashData();

    LocalTelematicsData createSqliteData();

    LocalTelematicsData createFileData();
}
