package util.sparse;

import androidx.collection.internal.ContainerHelpersKt;

/**
 * Maps int keys to objects, keeping the keys sorted in parallel arrays.
 */
public final class IntObjectMap<E> implements Cloneable {

    /** Marks a slot whose entry was removed; such slots read as absent. */
    public static final Object DELETED = new Object();

    /**
     * Number of live slots. Only indexes below size are meaningful, and that includes slots
     * holding DELETED.
     */
    public int size;
    /**
     * Keys are kept ascending in [0, size), parallel to values; lookups and insert positions
     * depend on this order.
     */
    public int[] keys;
    public Object[] values;

    public IntObjectMap() {
        // 40 bytes rounds up to 52, giving 13 slots in each array.
        keys = new int[idealByteArraySize(40) / 4];
        values = new Object[idealByteArraySize(40) / 4];
    }

    /**
     * Puts a key/value pair into the mapping, assuming that the key is greater
     * than any key already in the mapping; otherwise falls back to {@link #put}.
     */
    public final void append(int key, E value) {
        // A key not above the current last one would break the ascending order, so put places it
        // or replaces the duplicate.
        if (size != 0 && key <= keys[size - 1]) {
            put(key, value);
            return;
        }
        int pos = size;
        if (pos >= keys.length) {
            // Grows to the byte size for one more slot, rounded up. At 13 slots, 56 bytes becomes
            // 116, i.e. 29 slots.
            int n = (pos + 1) * 4;
            int nsize = idealByteArraySize(n);
            int[] nkeys = new int[nsize / 4];
            Object[] nvalues = new Object[nsize / 4];

            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        keys[pos] = key;
        values[pos] = value;
        size = pos + 1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final IntObjectMap<E> clone() {
        IntObjectMap<E> clone = null;
        try {
            clone = (IntObjectMap<E>) super.clone();
            // Arrays are copied so inserts into the clone leave this map alone; the stored values
            // themselves are shared.
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            // Unreachable while the class implements Cloneable.
            throw new AssertionError(cnse);
        }
        return clone;

    }

    /**
     * Gets the mapped value for the specified key, if one exists. If one does
     * not exist, returns {@code defaultValue}.
     *
     * Performs a binary search, O(log n) time.
     */
    public final Object get(int key, Integer defaultValue) {
        int i = ContainerHelpersKt.binarySearch(keys, size, key);

        // A negative search result means absent; DELETED slots also read as absent.
        if (i < 0 || values[i] == DELETED) {
            return defaultValue;
        } else {
            return values[i];
        }
    }

    /**
     * Adds or replaces the mapping for the key, keeping the keys sorted.
     * Finds the slot by binary search.
     */
    public final void put(int key, E value) {
        int i = ContainerHelpersKt.binarySearch(keys, size, key);

        if (i >= 0) {
            values[i] = value;
        } else {
            // The complement of a negative result is used as the insertion slot.
            i = ~i;

            // A DELETED slot at the insertion point is reused without shifting; its neighbours
            // already bracket the new key, so order holds.
            if (i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            if (size >= keys.length) {
                int n = (size + 1) * 4;
                int nsize = idealByteArraySize(n);
                int[] nkeys = new int[nsize / 4];
                Object[] nvalues = new Object[nsize / 4];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            int n = size - i;
            if (n != 0) {
                // Shift the tail right by one to open slot i.
                System.arraycopy(keys, i, keys, i + 1, n);
                System.arraycopy(values, i, values, i + 1, n);
            }

            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    @Override
    public final String toString() {
        if (this.size <= 0) {
            return "{}";
        } else {
            StringBuilder buffer = new StringBuilder(this.size * 28);
            buffer.append('{');

            for(int i = 0; i < this.size; ++i) {
                if (i > 0) {
                    buffer.append(", ");
                }

                buffer.append(this.keys[i]);
                buffer.append('=');
                Object value = this.values[i];
                // Printing the map inside itself would recurse without end.
                if (value != this) {
                    buffer.append(value);
                } else {
                    buffer.append("(this Map)");
                }
            }

            buffer.append('}');
            return buffer.toString();
        }
    }


    /** Rounds a byte count up to the next size of the form (2^n - 12), or returns it unchanged. */
    private static int idealByteArraySize(int need) {
        // The smallest candidate is 4 (2^4 - 12). For 40 the result is 52, since 20 is too small.
        // At i = 31 the shift wraps, yet the sum still comes to 2^31 - 12.
        for (int i = 4; i < 32; i++) {
            int candidate = (1 << i) - 12;
            if (need <= candidate) {
                return candidate;
            }
        }
        return need;
    }
}
