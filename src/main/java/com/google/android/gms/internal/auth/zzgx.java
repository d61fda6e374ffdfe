/*
 * Gives zzgy an Unsafe-backed implementation in which double and float fields are stored by bit
 * pattern: zza and zzb rebuild the value from the long or int that zzj or zzi return, and zzd and
 * zze convert before writing with zzn or zzm. zzc and zzf check zzgz.zza on every call to choose
 * which zzgz accessor handles booleans.
 */
package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

final class zzgx extends zzgy {
    zzgx(Unsafe unsafe) {
        super(unsafe);
    }

    @Override // com.google.android.gms.internal.auth.zzgy
    public final double zza(Object obj, long j) {
        return Double.longBitsToDouble(zzj(obj, j));
    }

    @Override // com.google.android.gms.internal.auth.zzgy
    public final float zzb(Object obj, long j) {
        return Float.intBitsToFloat(zzi(obj, j));
    }

    @Override // com.google.android.gms.internal.auth.zzgy
    public final void zzc(Object obj, long j, boolean z) {
        if (zzgz.zza) {
            zzgz.access$30600(obj, j, z);
        } else {
            zzgz.access$30800(obj, j, z);
        }
    }

    @Override // com.google.android.gms.internal.auth.zzgy
    public final void zzd(Object obj, long j, double d) {
        zzn(obj, j, Double.doubleToLongBits(d));
    }

    @Override // com.google.android.gms.internal.auth.zzgy
    public final void zze(Object obj, long j, float f) {
        zzm(obj, j, Float.floatToIntBits(f));
    }

    @Override // com.google.android.gms.internal.auth.zzgy
    public final boolean zzf(Object obj, long j) {
        return zzgz.zza ? zzgz.access$30900(obj, j) : zzgz.access$31000(obj, j);
    }
}
