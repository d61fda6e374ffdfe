package com.ixnotia.admediation.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Last in, first out.
 */
public class DGAdStack<T> {
    private final List<T> mItems = new ArrayList<>();

    /**
     * The newest entry sits at the list's end, so push and pop need no shifting.
     */
    public void push(T item) {
        mItems.add(item);
    }

    /**
     * Leaves item as the only entry.
     */
    public void set(T item) {
        clear();
        push(item);
    }

    /**
     * The newest entry, or null when empty.
     */
    public T top() {
        return mItems.isEmpty() ? null : mItems.get(mItems.size() - 1);
    }

    /**
     * An empty stack gives null, so a pushed null looks the same as empty.
     */
    public T pop() {
        return mItems.isEmpty() ? null : mItems.remove(mItems.size() - 1);
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public void clear() {
        mItems.clear();
    }
}
