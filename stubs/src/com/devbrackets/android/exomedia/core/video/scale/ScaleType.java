// Stand-in for ExoMedia 4's ScaleType: how the VideoView fits the picture into its bounds.
package com.devbrackets.android.exomedia.core.video.scale;

/**
 * Only FIT_CENTER exists in this stub; ExoMedia's enum has more values.
 */
public enum ScaleType {
    /** The whole picture, as large as fits, centred, keeping its aspect ratio. */
    FIT_CENTER
}
