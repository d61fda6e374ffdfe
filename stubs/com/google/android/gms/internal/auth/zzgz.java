// Stand-in for the Play services Unsafe utilities: byte-wide boolean access inside the aligned int
// word that holds the byte, for big-endian (zza true) and little-endian memory.
package com.google.android.gms.internal.auth;

import java.lang.reflect.Field;
import java.nio.ByteOrder;

import sun.misc.Unsafe;

final class zzgz {
    static final boolean zza = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    private static final Unsafe UNSAFE = unsafe();

    /**
     * The field is looked up by its name, and a failure throws here; the library's utility scans
     * fields by type and leaves its Unsafe null instead.
     */
    private static Unsafe unsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putByte(Object obj, long offset, byte value, int shift) {
        long word = offset & ~3L;
        int bits = UNSAFE.getInt(obj, word);
        UNSAFE.putInt(obj, word, (bits & ~(0xff << shift)) | ((value & 0xff) << shift));
    }

    private static byte getByte(Object obj, long offset, int shift) {
        return (byte) (UNSAFE.getInt(obj, offset & ~3L) >>> shift);
    }

    static void access$30600(Object obj, long offset, boolean value) {
        putByte(obj, offset, (byte) (value ? 1 : 0), (~(int) offset & 3) << 3);
    }

    static void access$30800(Object obj, long offset, boolean value) {
        putByte(obj, offset, (byte) (value ? 1 : 0), ((int) offset & 3) << 3);
    }

    static boolean access$30900(Object obj, long offset) {
        return getByte(obj, offset, (~(int) offset & 3) << 3) != 0;
    }

    static boolean access$31000(Object obj, long offset) {
        return getByte(obj, offset, ((int) offset & 3) << 3) != 0;
    }
}
