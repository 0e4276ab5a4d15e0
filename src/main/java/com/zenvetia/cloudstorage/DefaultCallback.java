package com.zenvetia.cloudstorage;

import android.content.Context;
import android.util.Log;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

/**
 * Callback class
 *
 * @param <T> the type of object in the response
 */
public class DefaultCallback<T> implements ICallback<T> {

    private static final String SUCCESS_MUST_BE_IMPLEMENTED = "Success must be implemented";
    private final Context mContext;

    public DefaultCallback(final Context context) {
        mContext = context;
    }

    /**
     * Respond to the successful completion of an action
     *
     * @param result the result object
     */
    @Override
    public void success(final T result) {
        // Subclasses must override this method. The default always throws, so any callback that
        // reaches success without an override fails at once.
        throw new RuntimeException(SUCCESS_MUST_BE_IMPLEMENTED);
    }

    /**
     * Respond to the failure of an action
     *
     * @param ex the exception that caused the failure of the action
     */
    @Override
    public void failure(final ClientException ex) {
        // A null exception or a null message is skipped and not logged.
        if (ex != null && ex.getMessage() != null) {
            Log.e(getClass().getSimpleName(), ex.getMessage());
        }
    }
}
