// Stand-in for ExoMedia 4's OnErrorListener: told when the VideoView's source cannot be opened or
// played.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {

    /**
     * Returns whether the listener handled the error.
     */
    boolean onError(Exception e);
}
