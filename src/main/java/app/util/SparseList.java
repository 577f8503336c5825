/*
 * Int keys and values sit in parallel arrays, and removed values are marked with a shared sentinel
 * and a garbage flag. size, keyAt and valueAt compact first, so their indexes count live entries
 * only.
 */
package app.util;

public final class SparseList<E> {

    private static final Object TOMBSTONE;
    private boolean garbage;
    private int[] keys;
    private int size;
    private Object[] values;

    static {
        TOMBSTONE = new Object();
    }

    /**
     * One pass slides live entries left in order, e.g. values [a, T, b] become [a, b] and size 3
     * becomes 2; slots past the new size keep stale entries.
     */
    private void compact() {
        int n = this.size;
        int[] keys = this.keys;
        Object[] values = this.values;
        int o = 0;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != TOMBSTONE) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                }

                o++;
            }
        }

        this.garbage = false;
        this.size = o;
    }

    public final int size() {
        if (this.garbage) {
            compact();
        }

        return this.size;
    }

    public final int keyAt(int index) {
        if (this.garbage) {
            compact();
        }

        return this.keys[index];
    }

    @SuppressWarnings("unchecked")
    public final E valueAt(int index) {
        if (this.garbage) {
            compact();
        }

        return (E) this.values[index];
    }

    /**
     * Keys are left in place, since a size of 0 hides them.
     */
    public final void clear() {
        int n = this.size;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        this.size = 0;
        this.garbage = false;
    }
}
