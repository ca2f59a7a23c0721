/*
 * Partial LocalTelematicsData base that leaves getTerminalConfig to subclasses such as
 * Ars786FileData. Every getter except the terminal ID returns null, and every setter ignores its
 * argument, so values passed to setters are never read back.
 */
package com.fenreren.ars786.telematics.data.impl;

import com.fenreren.ars786.telematics.data.LocalTelematicsData;

public abstract class FileData implements LocalTelematicsData {

    @Override
    public String getLocalOperateMode() {
        return null;
    }

    @Override
    public void setLocalOperateMode(String operateMode) {

    }

    @Override
    public String getLocalTerminalId() {
        // Fixed string, independent of any setLocalTerminalId call.
        return "ARS1110161A0123";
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
