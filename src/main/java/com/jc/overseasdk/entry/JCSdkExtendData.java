/*
 * Adds setServerName, which hands its argument unchanged to the inherited setServceName.
 */
package com.jc.overseasdk.entry;

import com.draritro.overseasdk.entry.CommonSdkExtendData;

/** The game's role data. */
public class JCSdkExtendData extends CommonSdkExtendData {

    public void setServerName(String serverName) {
        setServceName(serverName);
    }
}
