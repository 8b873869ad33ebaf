/* Stand-in for the TV middleware (com.tvos), which is not served: a tuner is a device.
 * No tuner here, so there is nothing to scan; the type exists for its holders. */
package com.tvos.dtv.dvb.dvbc;

public class DvbcScanManager {
}
