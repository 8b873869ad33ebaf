/*
 * Keeps a ring of long sequence values addressed by raw Unsafe byte offsets. Each slot starts out
 * holding its own index. Stores are ordered and reads are volatile.
 */
package unnamed;

public abstract class ArrayRingBuffer<E> extends CircularArrayQueue<E> {

	/**
	 * Shift from slot index to byte offset: the parent's reference shift plus 3 for 8-byte longs,
	 * so each slot spans 2^REF_ELEMENT_SHIFT longs.
	 */
	public static final int ELEMENT_SHIFT;

	static {
		final int scale = UnsafeAccess.UNSAFE.arrayIndexScale(long[].class);
		// Only an 8-byte long scale is accepted; any other value makes class initialization fail.
		if (8 == scale) {
			ELEMENT_SHIFT = CircularArrayQueue.REF_ELEMENT_SHIFT + 3;
		} else {
			throw new IllegalStateException("Unexpected long[] element size");
		}
	}

	/**
	 * Skips 32 longs (32 << 3 = 256 bytes) of leading padding past the array header.
	 */
	public static final long BASE_OFFSET = UnsafeAccess.UNSAFE.arrayBaseOffset(long[].class)
			+ (32 << (ELEMENT_SHIFT - CircularArrayQueue.REF_ELEMENT_SHIFT));

	public final long[] buffer;

	public ArrayRingBuffer(int bufferSize) {
		super(bufferSize);
		int bufferCapacity = (int) (mask + 1);
		// Room for every slot plus 64 padding longs: 32 before BASE_OFFSET and 32 after the last
		// slot.
		long[] buffer = new long[(bufferCapacity << CircularArrayQueue.REF_ELEMENT_SHIFT)
				+ 64];
		// seed each slot with its own sequence number
		for (long i = 0; i < bufferCapacity; i++) {
			soElement(buffer, offset(i), i);

		}
		this.buffer = buffer;
	}

	public final void soElement(long[] buffer, long offset, long i) {
		UnsafeAccess.UNSAFE.putOrderedLong(buffer, offset, i);
	}

	public final long offset(long currentIndex) {
		// The index is wrapped with mask and then scaled to bytes; with mask 7, index 9 lands in
		// slot 1.
		return BASE_OFFSET + ((currentIndex & mask) << ELEMENT_SHIFT);
	}

	public final long lvElement(long[] buffer, long offset) {
		return UnsafeAccess.UNSAFE.getLongVolatile(buffer, offset);
	}
}
