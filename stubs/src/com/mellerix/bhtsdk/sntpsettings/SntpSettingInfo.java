/* Stand-in for the bhtsdk's SntpSettingInfo: the SNTP settings that SntpSettingsLibrary reads. */
package com.mellerix.bhtsdk.sntpsettings;

public class SntpSettingInfo {
    private final boolean onOff;
    private final String serverName;
    private final int intervalTime;

    public SntpSettingInfo(boolean onOff, String serverName, int intervalTime) {
        this.onOff = onOff;
        this.serverName = serverName;
        this.intervalTime = intervalTime;
    }
}
