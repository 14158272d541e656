// Stand-in for ExoMedia 4's VideoView: a view that plays one video source through the platform's
// MediaPlayer, drawing the picture on a SurfaceView inside the view. A source is prepared as soon
// as it is set; the listeners hear of it, and of the end or failure of playback, on the main thread.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.IOException;

public class VideoView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SurfaceView surfaceView;
    /** The surface's holder while the surface exists, else null. */
    private SurfaceHolder surfaceHolder;
    /** Made with the first source; null again after release(). */
    private MediaPlayer player;
    /** Whether the player holds a prepared source, so it may start, pause and seek. */
    private boolean prepared;
    private int videoWidth;
    private int videoHeight;
    private boolean measureBasedOnAspectRatio;
    private ScaleType scaleType;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * Sets a file path or URL as the source, replacing any earlier one, and prepares it. A source
     * that cannot be opened goes to the OnErrorListener.
     */
    public void setVideoPath(String path) {
        MediaPlayer mediaPlayer = emptyPlayer();
        try {
            mediaPlayer.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            fail(e);
            return;
        }
        prepare();
    }

    /**
     * Sets a URI as the source, replacing any earlier one, and prepares it. A source that cannot be
     * opened goes to the OnErrorListener.
     */
    public void setVideoURI(Uri uri) {
        MediaPlayer mediaPlayer = emptyPlayer();
        try {
            mediaPlayer.setDataSource(getContext(), uri);
        } catch (IOException | RuntimeException e) {
            fail(e);
            return;
        }
        prepare();
    }

    /**
     * When enabled, the picture keeps the video's aspect ratio, fitted and centred in the view.
     */
    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
        measureBasedOnAspectRatio = enabled;
        requestLayout();
    }

    public void setScaleType(ScaleType scaleType) {
        // Only FIT_CENTER changes anything in this stub, through onMeasure, where ExoMedia applies
        // every scale type; any other value, null included, leaves the picture filling the view.
        this.scaleType = scaleType;
        requestLayout();
    }

    /**
     * Starts or resumes playback; does nothing before the source is prepared.
     */
    public void start() {
        // A start before preparation is dropped in this stub, whereas ExoMedia's VideoView
        // remembers it and begins playing once the source is ready.
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /**
     * Plays the prepared source again from its beginning. Returns false when there is none.
     */
    public boolean restart() {
        if (!prepared) {
            return false;
        }
        player.seekTo(0);
        player.start();
        return true;
    }

    /**
     * Stops playback and leaves the view without a source.
     */
    public void reset() {
        if (player != null) {
            player.reset();
        }
        prepared = false;
    }

    /**
     * Frees the player. A source set later gets a new one.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boolean keepAspectRatio = measureBasedOnAspectRatio || scaleType == ScaleType.FIT_CENTER;
        if (!keepAspectRatio || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // The largest size with the video's aspect ratio that fits; the centre gravity centres it.
        if (width * videoHeight > height * videoWidth) {
            width = height * videoWidth / videoHeight;
        } else {
            height = width * videoHeight / videoWidth;
        }
        surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Returns the player without a source, making it on first use.
     */
    private MediaPlayer emptyPlayer() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    prepared = false;
                    fail(new IOException("MediaPlayer error " + what + ", extra " + extra));
                    // Handled here, so the player does not report a completion after the error.
                    return true;
                }
            });
            player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    videoWidth = width;
                    videoHeight = height;
                    requestLayout();
                }
            });
        } else {
            player.reset();
        }
        prepared = false;
        videoWidth = 0;
        videoHeight = 0;
        return player;
    }

    /**
     * Prepares the player's source without waiting for the surface; the picture goes to the
     * surface once it exists.
     */
    private void prepare() {
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        try {
            player.prepareAsync();
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    /**
     * Hands the error to the OnErrorListener on the main thread, so a caller setting a source
     * never gets an exception.
     */
    private void fail(final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onErrorListener != null) {
                    onErrorListener.onError(e);
                }
            }
        });
    }
}
