/*
 * Implements the local terminal fields by reading and writing NVRAM through SystemProperties, one
 * fixed slot index per field, and leaves getTerminalConfig to subclasses. Each getter reads the
 * same index its setter writes. Values are stored as strings, and only the due time is converted
 * on the way in and out.
 */
package com.fenreren.ars786.telematics.data.impl;

import android.os.SystemProperties;

import com.fenreren.ars786.telematics.data.LocalTelematicsData;
import com.fenreren.ars786.util.verification.VerficationUtil;

/**
 * @ClassName: NorFlashData
 * @Description: 通过nvram读写本地终端数据
 */
public abstract class NorFlashData implements LocalTelematicsData {

    @Override
    public String getLocalOperateMode()  {
        return SystemProperties.nvramread(3);
    }

    @Override
    public void setLocalOperateMode(String operateMode)  {
        SystemProperties.nvramwrite(operateMode,3);
    }

    @Override
    public String getLocalTerminalId()  {
        return SystemProperties.nvramread(0);
    }

    @Override
    public void setLocalTerminalId(String terminalId)  {
        SystemProperties.nvramwrite (terminalId,0);
    }

    @Override
    public String getLocalActiveFlag()  {
        return SystemProperties.nvramread(2);
    }

    @Override
    public void setLocalActiveFlag(String activeFlag)  {
        SystemProperties.nvramwrite(activeFlag,2);
    }

    @Override
    public Long getLocalDueTime()  {
        // Stored as text; setLocalDueTime writes its decimal form to this same slot.
        String dueTime = SystemProperties.nvramread(22);
        // Anything not all digits, including null or empty, yields 0, e.g. "-5" or "12a" gives 0L;
        // a digit string beyond Long's range makes parseLong throw NumberFormatException.
        return VerficationUtil.isNaturalNumber(dueTime)   ?  Long.parseLong(dueTime) : 0L;
    }

    @Override
    public void setLocalDueTime(long duetime)  {
        SystemProperties.nvramwrite(String.valueOf(duetime),22);
    }

    @Override
    public String getLocalDebugFlag()  {
        String debugFlag = SystemProperties.nvramread(20);
        // Returned as read, without the digit check used for the due time.
        return debugFlag;
    }

    @Override
    public void setLocalDebugFlag(String debugflag)  {
        SystemProperties.nvramwrite( debugflag,  20);
    }
}
