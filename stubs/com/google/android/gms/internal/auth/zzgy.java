// Stand-in for the Play services memory accessor: raw field reads and writes through the Unsafe it holds.
package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

abstract class zzgy {
    final Unsafe zza;

    zzgy(Unsafe unsafe) {
        this.zza = unsafe;
    }

    public abstract double zza(Object obj, long offset);

    public abstract float zzb(Object obj, long offset);

    public abstract void zzc(Object obj, long offset, boolean value);

    public abstract void zzd(Object obj, long offset, double value);

    public abstract void zze(Object obj, long offset, float value);

    public abstract boolean zzf(Object obj, long offset);

    public final int zzi(Object obj, long offset) {
        return zza.getInt(obj, offset);
    }

    public final long zzj(Object obj, long offset) {
        return zza.getLong(obj, offset);
    }

    public final void zzm(Object obj, long offset, int value) {
        zza.putInt(obj, offset, value);
    }

    public final void zzn(Object obj, long offset, long value) {
        zza.putLong(obj, offset, value);
    }
}
