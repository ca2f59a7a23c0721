/*
 * Singleton factory with the same shape as Ars786DataFactory, but every create method returns
 * null, so callers must null-check the result before use.
 */
package com.fenreren.ars786.telematics.factory.impl;

import com.fenreren.ars786.telematics.data.LocalTelematicsData;
import com.fenreren.ars786.telematics.factory.TelematicsDataFactory;

public class ArsTDataFactory implements TelematicsDataFactory {


    /**
     * Eagerly built; getInstance returns this same object on every call.
     */
    private static ArsTDataFactory instance = new ArsTDataFactory();

    private ArsTDataFactory(){}

    public static ArsTDataFactory getInstance(){
        return instance;
    }

    @Override
    public LocalTelematicsData createNorFlashData() {
        return null;
    }

    @Override
    public LocalTelematicsData createSqliteData() {
        return null;
    }

    @Override
    public LocalTelematicsData createFileData() {
        return null;
    }
}
