// Stand-in for ExoMedia 4's OnCompletionListener: told when the VideoView's playback reaches the
// end.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {

    void onCompletion();
}
