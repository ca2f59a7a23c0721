/*
 * Partial LocalTelematicsData base that leaves getTerminalConfig to subclasses. Every getter
 * returns null and every setter ignores its argument, so callers of getLocalDueTime here must
 * handle a null Long before unboxing.
 */
package com.fenreren.ars786.telematics.data.impl;

import com.fenreren.ars786.telematics.data.LocalTelematicsData;

public abstract class SqliteData implements LocalTelematicsData {


    @Override
    public String getLocalOperateMode() {
        return null;
    }

    @Override
    public void setLocalOperateMode(String operateMode) {

    }

    @Override
    public String getLocalTerminalId() {
        return null;
    }

    @Override
    public void setLocalTerminalId(String terminalId) {

    }

    @Override
    public String getLocalActiveFlag() {
        return null;
    }

    @Override
    public void setLocalActiveFlag(String activeFlag) {

    }

    @Override
    public Long getLocalDueTime() {
        // Null rather than 0 as in NorFlashData; unboxing it into a long throws
        // NullPointerException.
        return null;
    }

    @Override
    public void setLocalDueTime(long duetime) {

    }

    @Override
    public String getLocalDebugFlag() {
        return null;
    }

    @Override
    public void setLocalDebugFlag(String debugflag) {

    }
}
