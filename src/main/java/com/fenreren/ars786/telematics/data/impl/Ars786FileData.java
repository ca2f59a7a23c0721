/*
 * File-backed terminal data whose getTerminalConfig always returns null.
 */
package com.fenreren.ars786.telematics.data.impl;

import java.util.Map;

public class Ars786FileData extends FileData {

    @Override
    public Map<String, String> getTerminalConfig() {
        return null;
    }
}
