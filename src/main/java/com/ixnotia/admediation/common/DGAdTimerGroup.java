package com.ixnotia.admediation.common;

import java.util.TreeSet;

/**
 * Hands out start slots, so that timers started together tick apart: slot n starts n steps later.
 */
public class DGAdTimerGroup {
    private static final long STEP_MS = 300;
    private static DGAdTimerGroup sInstance;
    private final TreeSet<Integer> mTaken = new TreeSet<>();

    public static synchronized DGAdTimerGroup getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdTimerGroup();
        }
        return sInstance;
    }

    /**
     * The lowest free slot.
     */
    public synchronized int addIndex() {
        // Scans up from 0, so a slot freed by removeIndex is reused before any higher one; with 0,
        // 1 and 3 taken this returns 2.
        int index = 0;
        while (mTaken.contains(index)) {
            index++;
        }
        mTaken.add(index);
        return index;
    }

    public synchronized void removeIndex(int index) {
        mTaken.remove(index);
    }

    public long delayMsFromNowByIndex(int index) {
        // Slot 2 starts 600 ms after slot 0.
        return index * STEP_MS;
    }
}
