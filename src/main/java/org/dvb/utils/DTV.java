/*
 * Static access point to the TV platform's channel manager, DVB scan manager and player. The class
 * initializer attaches a listener to the player once. getPrograms reads every DTV program record
 * by database index and wraps each one. findProgram and findProgramByKey search that list for a
 * matching network, transport stream and service id. Each lookup rereads the whole program table
 * instead of keeping a list between calls.
 */
package org.dvb.utils;

import com.tvos.common.ChannelManager;
import com.tvos.common.TvManager;
import com.tvos.common.exception.TvCommonException;
import com.tvos.common.vo.ProgramInfo;
import com.tvos.common.vo.ProgramInfoQueryCriteria;
import com.tvos.common.vo.TvOsType;
import com.tvos.dtv.common.DtvManager;
import com.tvos.dtv.common.DtvPlayer;
import com.tvos.dtv.dvb.dvbc.DvbcScanManager;

import java.util.Arrays;

import unnamed.DtvConfig;
import unnamed.DtvItem;
import unnamed.DtvPlayerListener;
import unnamed.ProgramGroup;
import unnamed.ProgramInfoWrapper;

public final class DTV {

  public static DtvItem[] cachedGroups = new DtvItem[1];
  public static DtvConfig scanConfig = new DtvConfig(0x2F00);

  public static final ChannelManager channelManager = TvManager.getChannelManager();
  public static final DvbcScanManager scanManager = (DvbcScanManager) (Object) DtvManager.getDvbtScanManager();
  public static final DtvPlayer player = DtvManager.getDvbPlayerManager();
  public static DtvPlayerListener playerListener;

  static {
    // Runs once, when the class loads, so the player holds one listener for the life of the
    // process.
    playerListener = new DtvPlayerListener();
    player.setOnDtvPlayerEventListener(playerListener);
  }

  public static ProgramInfoWrapper[] getPrograms() {
    int programCount = 0;
    try {
      // If the count query throws, programCount stays 0 and the method returns an empty array.
      programCount = channelManager.getProgramCount(TvOsType.EnumProgramCountType.E_COUNT_DTV);
    } catch (TvCommonException e) {
      e.printStackTrace();
    }
    ProgramInfoQueryCriteria programInfoQueryCriteria = new ProgramInfoQueryCriteria();
    programInfoQueryCriteria.setServiceType(TvOsType.EnumServiceType.E_SERVICETYPE_DTV);
    programInfoQueryCriteria.queryIndex = 0;
    // The array is sized to the reported count. found counts only the filled slots, so a failed
    // read leaves no gap: a count of 5 with index 2 failing gives 4 wrappers.
    ProgramInfoWrapper[] programInfos = new ProgramInfoWrapper[programCount];
    int found = 0;
    for (int i = 0; i < programInfos.length; i++) {
      try {
        ProgramInfo temp = channelManager.getProgramInfo(programInfoQueryCriteria,
            TvOsType.EnumProgramInfoType.E_INFO_DATABASE_INDEX);
        programInfos[found++] = new ProgramInfoWrapper(temp);
      } catch (TvCommonException e) {
        e.printStackTrace();
      }
      // The index advances even after a failed read, so the next pass reads the next database
      // record instead of retrying the same one.
      programInfoQueryCriteria.queryIndex++;
    }
    // Drops the unused trailing slots left by failed reads.
    return Arrays.copyOf(programInfos, found);
  }

  public static native ProgramGroup getGroupByID(int pgId);

  public static ProgramInfoWrapper findProgram(short originalNetworkId, short transportStreamId, short serviceId) {
    ProgramInfoWrapper[] programs = getPrograms();
    if (programs == null) {
      return null;
    }
    // Scans in database order and returns the first program whose three short ids all match.
    for (ProgramInfoWrapper wrapper : programs) {
      if (wrapper.getOriginalNetworkId() == originalNetworkId
          && wrapper.getTransportStreamId() == transportStreamId
          && wrapper.getServiceId() == serviceId) {
        return wrapper;
      }
    }
    return null;
  }

  /** Looks up a program by a dotted key of three numeric ids; any other key finds none. */
  public static ProgramInfoWrapper findProgramByKey(String key) {
    // The key must be exactly three dot-separated runs of 1 to 9 digits. Split therefore always
    // yields three parts, and parseInt cannot overflow, since 999999999 fits in an int.
    if (!key.matches("\\d{1,9}\\.\\d{1,9}\\.\\d{1,9}")) {
      return null;
    }
    String[] arr = key.split("\\.");
    // The cast keeps only the low 16 bits: "70000" becomes 4464 and "40000" becomes -25536,
    // matching how the wrappers report ids as short.
    short originalNetworkId = (short) Integer.parseInt(arr[0]);
    short transportStreamId = (short) Integer.parseInt(arr[1]);
    short serviceId = (short) Integer.parseInt(arr[2]);
    return findProgram(originalNetworkId, transportStreamId, serviceId);
  }

}
