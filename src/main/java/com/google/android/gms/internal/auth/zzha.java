package com.google.android.gms.internal.auth;

final class zzha {
    // Decodes a four-byte UTF-8 sequence into a surrogate pair at cs[i], cs[i + 1].
    static void access$30500(byte b, byte b1, byte b2, byte b3, char[] cs, int i) throws zzew {
        // The shifted sum rejects overlong forms (F0 with b1 below 0x90) and values above U+10FFFF
        // (F4 with b1 from 0x90, or a lead byte from F5).
        if (zze(b1) || (b << 28) + (b1 + 112) >> 30 != 0 || zze(b2) || zze(b3)) {
            throw zzew.zzb();
        }
        int codePoint = (b & 7) << 18 | (b1 & 0x3f) << 12 | (b2 & 0x3f) << 6 | b3 & 0x3f;
        // Example: U+1F600 gives 0x7D + 0xD7C0 = 0xD83D, and its low part 0x200 + 0xDC00 = 0xDE00.
        cs[i] = (char) ((codePoint >>> 10) + 55232);
        cs[i + 1] = (char) ((codePoint & 0x3ff) + 56320);
    }

    // Decodes a two-byte UTF-8 sequence into cs[i].
    static void access$30600(byte b, byte b1, char[] cs, int i) throws zzew {
        // -62 is 0xC2, so C0, C1 and stray continuation bytes are rejected as leads.
        if (b < -62 || zze(b1)) {
            throw zzew.zzb();
        }
        cs[i] = (char) ((b & 0x1f) << 6 | b1 & 0x3f);
    }

    // Decodes a three-byte UTF-8 sequence into cs[i], rejecting overlong forms and surrogates.
    static void access$30800(byte b, byte b1, byte b2, char[] cs, int i) throws zzew {
        if (!zze(b1)) {
            // E0 needs a second byte of at least 0xA0, otherwise the form is overlong. ED needs
            // one below 0xA0, otherwise it would encode a surrogate.
            if (b == -32) {
                if (b1 < -96) {
                    throw zzew.zzb();
                }
                b = -32;
            }
            if (b == -19) {
                if (b1 >= -96) {
                    throw zzew.zzb();
                }
                b = -19;
            }
            if (!zze(b2)) {
                cs[i] = (char) ((b & 0xf) << 12 | (b1 & 0x3f) << 6 | b2 & 0x3f);
                return;
            }
        }
        throw zzew.zzb();
    }

    // True for a single-byte (ASCII) UTF-8 unit.
    static boolean access$30900(byte b) {
        return b >= 0;
    }

    // True when the byte is not a UTF-8 continuation byte.
    static boolean zze(byte b) {
        return b > -65;
    }
}
