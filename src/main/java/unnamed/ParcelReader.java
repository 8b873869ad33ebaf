/*
 * Reads and writes a keyed, sectioned format on an Android Parcel. Each section starts with an int
 * length, which covers the whole section including its header, followed by an int key.
 * beginSection reserves the length slot and endSection fills it in once the section's data is
 * written. When reading, findKey scans these headers forward from nextPosition up to endPosition,
 * and never moves back. createChild gives a reader over the same parcel bounded by the current
 * section.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RestrictTo;
import android.util.SparseIntArray;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ParcelReader extends VersionedSerializer {
    public final String indent;
    public final Parcel parcel;
    /**
     * Maps each section key to the parcel position of its length slot.
     */
    public final SparseIntArray positions = new SparseIntArray();
    public final int startPosition;
    public final int endPosition;
    /**
     * Key of the section currently being written; -1 means none has begun, so endSection writes
     * nothing.
     */
    public int lastPosition = -1;
    public int nextPosition = 0;

    public ParcelReader(Parcel parcel) {
        this(
                parcel,
                parcel.dataPosition(),
                parcel.dataSize(),
                "");
    }

    public ParcelReader(
            Parcel parcel,
            int startPosition,
            int endPosition,
            String indent) {
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.nextPosition = this.startPosition;
        this.indent = indent;
    }

    @Override
    public boolean seekToKey(int key) {
        int dataPosition = findKey(key);
        if (dataPosition == -1) {
            return false;
        }
        parcel.setDataPosition(dataPosition);
        return true;
    }

    @Override
    public void beginSection(int key) {
        // Closes the previous section first, so sections are written one after another rather than
        // nested.
        endSection();
        lastPosition = key;
        positions.put(lastPosition, parcel.dataPosition());
        writeInt(0);
        writeInt(key);
    }

    @Override
    public void endSection() {
        if (lastPosition >= 0) {
            // Go back and store the section length in front of it.
            int lastWritePosition = positions.get(lastPosition);
            int currentPosition = parcel.dataPosition();
            parcel.setDataPosition(lastWritePosition);
            // Example: if the slot is at 100 and writing has reached 140, 40 is stored, which
            // includes the 8 header bytes. The position then goes back to 140 so writing
            // continues.
            parcel.writeInt(currentPosition - lastWritePosition);
            parcel.setDataPosition(currentPosition);
        }
    }

    @Override
    public VersionedSerializer createChild() {
        // Once a key has been found, nextPosition marks the end of that section, so the child
        // stops there; otherwise the child keeps this reader's end.
        return new ParcelReader(
                parcel,
                parcel.dataPosition(),
                nextPosition == startPosition ? endPosition : nextPosition,
                indent + "  ");
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public byte[] readByteArray() {
        int length = parcel.readInt();
        // A length of -1 marks a null array, matching what writeByteArray writes.
        if (length < 0) {
            return null;
        }
        byte[] result = new byte[length];
        parcel.readByteArray(result);
        return result;
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return parcel.readParcelable(ParcelReader.class.getClassLoader());
    }

    @Override
    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    @Override
    public void writeByteArray(byte[] value) {
        if (value != null) {
            parcel.writeInt(value.length);
            parcel.writeByteArray(value);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeString(String value) {
        parcel.writeString(value);
    }

    @Override
    public void writeParcelable(Parcelable value) {
        parcel.writeParcelable(value, 0);
    }

    // Walks the length-prefixed sections until the one with the given key is found.
    public final int findKey(int key) {
        // Example: starting at 0 with a section of length 20 and key 5, the header gives length
        // 20, nextPosition becomes 20, and findKey(5) returns 8, just past the header. A key that
        // lies before nextPosition is not found again, and a miss leaves nextPosition at or past
        // the end.
        while (nextPosition < endPosition) {
            parcel.setDataPosition(nextPosition);
            int entryLength = parcel.readInt();
            int entryKey = parcel.readInt();
            nextPosition += entryLength;
            if (entryKey == key) {
                return parcel.dataPosition();
            }
        }

        return -1;
    }
}
