/* Stand-in for the TV middleware (com.tvos), which is not served: a tuner is a device. */
package com.tvos.common.vo;

/** Which program a channel manager query asks for. */
public class ProgramInfoQueryCriteria {

    public int queryIndex;
    private TvOsType.EnumServiceType serviceType;

    public void setServiceType(TvOsType.EnumServiceType serviceType) {
        this.serviceType = serviceType;
    }
}
