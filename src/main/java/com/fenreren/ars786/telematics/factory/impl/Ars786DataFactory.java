/*
 * Eagerly created singleton factory that builds the Ars786 concrete data classes, one per backend.
 */
package com.fenreren.ars786.telematics.factory.impl;

import com.fenreren.ars786.telematics.data.LocalTelematicsData;
import com.fenreren.ars786.telematics.data.impl.Ars786FileData;
import com.fenreren.ars786.telematics.data.impl.Ars786NorFlashData;
import com.fenreren.ars786.telematics.data.impl.Ars786SqliteData;
import com.fenreren.ars786.telematics.factory.TelematicsDataFactory;

public class Ars786DataFactory  implements TelematicsDataFactory {
    /**
     * Created at class load; the private constructor keeps this the only instance.
     */
    private static Ars786DataFactory instance = new Ars786DataFactory();

    private Ars786DataFactory(){}

    public static Ars786DataFactory getInstance(){
        return instance;
    }

    @Override
    public LocalTelematicsData createNorFlashData() {
        // Each call returns a new object rather than a cached one.
        return new Ars786NorFlashData();
    }

    @Override
    public LocalTelematicsData createSqliteData() {
        // Like createNorFlashData, a fresh instance per call.
        return new Ars786SqliteData();
    }

    @Override
    public LocalTelematicsData createFileData() {
        return new Ars786FileData();
    }
}
