package com.zenvetia.tipsmanager.enumlib;

/**
 * Shape of the clear region a tip leaves around its target in the dimmed screen.
 */
public enum FocusRegionType {
    CIRCLE,
    RECT,
    ROUND_RECT
}
