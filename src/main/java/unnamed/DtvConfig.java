package unnamed;

/** Scan settings of the DTV tuner, as a bit set. */
public class DtvConfig {

    public final int flags;

    public DtvConfig(int flags) {
        this.flags = flags;
    }
}
