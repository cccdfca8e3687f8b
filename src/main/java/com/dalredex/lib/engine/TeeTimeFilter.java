package com.dalredex.lib.engine;

import com.dalredex.lib.model.TeeTime;

/**
 * Defines the interface for a filter that can be used to remove a tee time
 * based on custom criteria within an implementation of this interface.
 *
 */
public interface TeeTimeFilter {
    /**
     * Allows a customized filter to filter items from a list.
     * @param teeTime the tee time being checked by the filter
     * @return {@code true} if the specified {@code TeeTime} should be
     *         included or {@code false} if the specified {@code teeTime}
     *         should be removed
     */
    boolean accept(TeeTime teeTime);
}
