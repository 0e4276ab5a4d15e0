package com.zenvetia.mapmanager.model;

/**
 * Told when the map service has finished starting, with whether it can be used.
 */
public interface MapInitListener
{
    void onInitFinished(boolean success);
}
