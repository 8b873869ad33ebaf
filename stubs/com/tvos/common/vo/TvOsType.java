/* Stand-in for the TV middleware (com.tvos), which is not served: a tuner is a device. */
package com.tvos.common.vo;

public final class TvOsType {

    private TvOsType() {
    }

    public enum EnumProgramCountType { E_COUNT_DTV }

    public enum EnumServiceType { E_SERVICETYPE_DTV }

    public enum EnumProgramInfoType { E_INFO_DATABASE_INDEX }
}
