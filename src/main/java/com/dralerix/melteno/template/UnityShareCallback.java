/*
 * Receives one flag telling whether a share was completed.
 */
package com.dralerix.melteno.template;

public interface UnityShareCallback {
    void onUnityShareResult(boolean completed);
}
