package com.fenreren.ars786.telematics.data;

import java.util.Map;

/**
 * @ClassName: LocalTelematicsData
 * @Description: 本地终端数据接口
 */

public interface LocalTelematicsData {

    String getLocalOperateMode();

    void setLocalOperateMode(String operateMode);

    String getLocalTerminalId();

    void setLocalTerminalId(String terminalId);

    String getLocalActiveFlag();

    void setLocalActiveFlag(String activeFlag);

    /**
     * Boxed, so callers must handle both cases: FileData and SqliteData return null, and
     * NorFlashData returns 0 when the stored text is not digits.
     */
    Long getLocalDueTime();

    /**
     * @Description (set DueTime)
     * @param duetime
     */
    void setLocalDueTime(long duetime);

    String getLocalDebugFlag();

    /**
     * @Description (set DebugFlag)
     * @param debugflag
     */
    void setLocalDebugFlag(String debugflag);


    /**
     * 获得终端配置
     *@return Map<String,String>
     */
    Map<String, String> getTerminalConfig();
}
