/* Stand-in for the TV middleware (com.tvos), which is not served: a tuner is a device. */
package com.tvos.common.vo;

/** One stored DVB service. */
public class ProgramInfo {

    public int originalNetworkId;
    public int transportStreamId;
    public int serviceId;
    public int serviceType;
    public String serviceName;
    public String providerName;

    public ProgramInfo(int originalNetworkId, int transportStreamId, int serviceId, int serviceType,
            String serviceName, String providerName) {
        this.originalNetworkId = originalNetworkId;
        this.transportStreamId = transportStreamId;
        this.serviceId = serviceId;
        this.serviceType = serviceType;
        this.serviceName = serviceName;
        this.providerName = providerName;
    }
}
