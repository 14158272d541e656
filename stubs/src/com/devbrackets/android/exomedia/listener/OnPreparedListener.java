// Stand-in for ExoMedia 4's OnPreparedListener: told when the VideoView's source is ready to play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {

    void onPrepared();
}
