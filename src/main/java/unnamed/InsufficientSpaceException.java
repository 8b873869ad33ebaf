/*
 * I/O failure raised when free space is below the required space; it keeps both amounts so callers
 * can read them.
 */
package unnamed;

import java.io.IOException;

public class InsufficientSpaceException extends IOException {

    public final long requiredSpace, freeSpace;

    public InsufficientSpaceException(long requiredSpace, long freeSpace) {
        super("There is Free space less than Require space: " + freeSpace + " < " + requiredSpace);
        this.requiredSpace = requiredSpace;
        this.freeSpace = freeSpace;
    }

}
