package unnamed;

/**
 * A DVB service (channel) as the org.dvb providers list it; its locator is its "onid.tsid.sid" key.
 */
public interface Service {

    int getTsId();

    int getServiceId();

    String getLocator();

    String getName();

    String getProviderName();

    int getServiceType();

    ServiceComponent[] getComponents();

    /** All EPG events of the service, by start time. */
    Event[] getEvents();

    /** Type 1: the present event, 2: the following one. */
    Event[] getEvents(int type);

    /** The present and the following event, those that exist. */
    Event[] getPresentFollowing();
}
