/* Stand-in for the TV middleware (com.tvos), which is not served: a tuner is a device. */
package com.tvos.dtv.common;

import com.tvos.common.exception.TvCommonException;
import com.tvos.dtv.dvb.dvbc.DvbcScanManager;

/** Hands out the DTV managers, one each. */
public final class DtvManager {

    private static final EpgManager epgManager = new EpgManager();
    private static final DtvPlayer player = new DtvPlayer();
    private static final DvbcScanManager scanManager = new DvbcScanManager();

    private DtvManager() {
    }

    public static EpgManager getEpgManager() throws TvCommonException {
        return epgManager;
    }

    public static DtvPlayer getDvbPlayerManager() {
        return player;
    }

    public static DvbcScanManager getDvbtScanManager() {
        return scanManager;
    }
}
