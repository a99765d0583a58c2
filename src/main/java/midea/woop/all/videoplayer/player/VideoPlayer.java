/*
 * Plays a video from a Uri with MediaPlayer onto a TextureView, lays its own overlay of controls
 * over the picture, and turns touches into seeking, volume, screen brightness, panning and
 * pinch-zoom. The constructor only reads XML attributes; onFinishInflate creates the Handler, the
 * MediaPlayer and every child view, and openSource starts prepareAsync once a surface, a source
 * and an unprepared player all exist, so whichever of these arrives last starts loading.
 * onPrepared enables the controls and either starts playback or leaves the player paused, and
 * progressTask then polls the position every 100 ms. transformMatrix is shared state:
 * applyVideoTransform rebuilds it from the surface and video sizes, and the GestureHandler appends
 * pans and zooms to it. Events go out through the callback listener, and releasePlayer or
 * onDetachedFromWindow tear the player down.
 */
package midea.woop.all.videoplayer.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.g.f;
import com.github.ybq.android.spinkit.h.d_2;
import com.github.ybq.android.spinkit.h.e;
import com.github.ybq.android.spinkit.h.i;
import com.github.ybq.android.spinkit.h.k;
import com.github.ybq.android.spinkit.h.l;
import com.github.ybq.android.spinkit.h.m;
import com.github.ybq.android.spinkit.h.n;
import com.github.ybq.android.spinkit.h.o;

import java.util.Map;

import midea.woop.all.videoplayer.R;
import midea.woop.all.videoplayer.player.subtitle.CaptionsView;
import midea.woop.all.videoplayer.player.util.EmptyVideoPlayerListener;
import midea.woop.all.videoplayer.player.util.PlayerUtils;

public class VideoPlayer extends RelativeLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * 0 uses the video's own ratio and 1 to 4 pick a fixed ratio; the aspect button cycles 0 to 4,
     * and applyVideoTransform turns any other value back into 0.
     */
    private int aspectMode = 0;
    /**
     * Pixel length of the current swipe along its chosen axis, always positive; the direction is
     * kept in swipeDirection.
     */
    private float swipeDistance = 0;
    /**
     * Seek offset in milliseconds from seekStartPosition, recomputed after the target is clamped
     * so the overlay shows the real jump.
     */
    private float seekDelta = -1;
    // 1 right, 2 left, 3 down, 4 up
    private int swipeDirection = 0;
    /**
     * Target position in milliseconds for a horizontal swipe; -1 marks that no seek is pending,
     * and onGestureEnd seeks only when it is 0 or more.
     */
    private float seekTarget = -1;
    /**
     * One-shot flag set by the aspect button so the next applyVideoTransform shows the mode label;
     * that call clears it.
     */
    private boolean showAspectLabel = false;
    /**
     * Chooses which side the landscape button groups sit on in swapButtonSides.
     */
    private boolean alignRight = true;

    /**
     * While the seek bar is held, hideControls does nothing, so the bar cannot vanish under the
     * finger.
     */
    private boolean touchingSeekBar = false;
    /**
     * showActionIcons shows the next and previous buttons only while this is true.
     */
    private boolean showNextButton = false;
    /**
     * Set by applyVideoTransform from width > height; showControlLayout uses it to pick the
     * landscape button groups or the portrait view.
     */
    private boolean landscapeLayout = false;
    /**
     * True after a single tap on the left half of the view; updateControlLayout then places the
     * switch on the other side of the side groups.
     */
    private boolean layoutFlipped = false;
    private boolean nightMode = false;
    private boolean nextHidden = false;
    private boolean prevHidden = false;
    /**
     * Set when a pan or zoom begins and by setAspectLocked; while true, one-finger moves pan the
     * picture instead of starting swipe gestures, and onCompletion keeps the controls hidden.
     */
    private boolean aspectLocked = false;
    private boolean rotationLocked = false;
    /**
     * True while a horizontal swipe seeks, so onGestureEnd does not save brightness or volume for
     * it.
     */
    private boolean seekingByGesture = false;
    /**
     * When true, applyVideoTransform only appends the last pan translation to the current matrix
     * and skips the full fit.
     */
    private boolean fitToScreen = false;
    private PointF touchPoint = new PointF();

    private boolean autoPlay = true;
    private boolean showBottomProgress = false;
    private boolean controlsLocked = false;
    /**
     * Milliseconds resetHideTimer waits before hideControlsTask runs.
     */
    private int hideControlsDelay = 2000;
    private boolean hideControlsOnPlay = false;
    /**
     * Start position in milliseconds, applied once after prepare on the autoPlay path and then
     * reset to -1; 0 or less means no seek.
     */
    private int initialPosition = -1;
    /**
     * Index for setLoadingStyle; when XML attributes are present their default of 0 replaces this
     * 5.
     */
    private int loadingStyle = 5;
    private boolean loopPlayback = false;
    private boolean showToolbar = true;
    private boolean showTotalDuration = true;

    // Views
    private TextureView textureView;
    /**
     * Full-size FrameLayout that receives the GestureHandler touches; while disabled, Android does
     * not pass events to its OnTouchListener.
     */
    private View touchOverlay;

    private View nightView;

    /**
     * Layer holding the spinner, the bottom progress bar and the action overlay of icon plus text.
     */
    private View progressContainer;
    private SpinKitView loadingView;
    private ProgressBar bottomProgress;
    private TextView overlayText;
    private ImageView image;

    /**
     * Overlay box that shows the seek, volume, brightness, zoom and aspect labels.
     */
    private LinearLayout action;
    private CaptionsView captionsView;

    private View containerView;
    private View controlsView;
    private View toolbarContainer;
    private View portraitView;

    private ImageButton aspectButton;
    private ImageButton floatButton;
    private ImageButton audioButton;
    private ImageButton rotateButton;
    private ImageButton repeatButton;
    private ImageButton nightModeButton;

    private Toolbar toolbar;
    private TextView titleText;

    private ImageView playPauseButton;
    private ImageView prevButton;
    private ImageView nextButton;

    private LinearLayout linearLayout;

    private ImageButton aspectButtonAlt;
    private ImageButton floatButtonAlt;
    private ImageButton audioButtonAlt;
    private ImageButton rotateButtonAlt;
    private ImageButton repeatButtonAlt;
    private ImageButton nightModeButtonAlt;

    private LinearLayout screenRotLayout;

    private LinearLayout switchLayout;
    private ImageButton alignButton;

    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;

    // Utilities
    private AudioManager audioManager;
    private Handler handler;
    private MediaPlayer mediaPlayer;
    private VideoPlayerListener callback;
    /**
     * Counts events inside one gesture: seeking applies every 15th scroll step, the volume and
     * brightness overlay appears from the 2nd step, and the zoom overlay appears on the 1st scale
     * step.
     */
    private int gestureStepCount;
    private VideoProgressListener progressCallback;
    private Uri sourceUri;
    private Map<String, String> headers;
    private Surface surface;
    /**
     * Whether playback was running when a seek began, so it can be restarted when the seek ends.
     */
    private boolean resumeAfterSeek;
    /**
     * True from onPrepared until releasePlayer or resetPlayer; progressTask, openSource and
     * setPlayerVolume check it.
     */
    private boolean prepared;
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; openSource waits for
     * it.
     */
    private boolean surfaceReady;
    private Context context;

    /**
     * Volume fields use the music stream's own steps from 0 to maxVolume; startVolume is read in
     * openSource and replaced at the end of each volume gesture, and currentVolume is start plus
     * the swipe delta.
     */
    private int maxVolume;
    private int currentVolume;
    private int startVolume;
    private float volumeDelta;

    /**
     * Brightness fields count in steps from 1 to maxBrightness; brightnessLevel is the live value
     * and startBrightness the value the next gesture starts from.
     */
    private int brightnessLevel;
    private int startBrightness;
    private float brightnessDelta;
    private Window window;

    private int captionSize;
    private int captionColor;

    /**
     * Playback position in milliseconds when a horizontal swipe began; the swipe offset is added
     * to it.
     */
    private float seekStartPosition;
    private String title;

    /**
     * lastX and lastY hold the point where a swipe chose its axis; maxOffsetX and maxOffsetY hold
     * how far the zoomed picture may pan, being scaled size minus view size.
     */
    private float lastX;
    private float lastY;
    private float maxOffsetX;
    private float maxOffsetY;
    /**
     * Time of ACTION_DOWN in milliseconds, used to tell a tap under 150 ms from a longer press.
     */
    private long touchDownTime = 0;
    /**
     * Letterbox offsets from applyVideoTransform that center the fitted picture in the surface.
     */
    private int xOffset = 0;
    private int yOffset = 0;
    /**
     * Current zoom factor within minZoom and maxZoom; applyVideoTransform resets it to 1.
     */
    private float zoomScale = 1.0f;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * scaledWidth and scaledHeight are the fitted size times zoomScale, rounded, refreshed on each
     * pan move; baseWidth and baseHeight are the fitted size at zoom 1.
     */
    private float scaledWidth;
    private float scaledHeight;
    private float baseWidth;
    private float baseHeight;
    /**
     * Last pan or edge correction appended to transformMatrix; fitToScreen mode appends it again.
     */
    private float translateX = 0;
    private float translateY = 0;
    /**
     * Where the first finger went down; the x picks the left (brightness) or right (volume) half
     * and the y picks the fast or slow seek half.
     */
    private float downX;
    private float downY;

    // Runnable tasks for player control
    private final Runnable progressTask = new Runnable() {
        // Runs on the Handler and re-posts itself every 100 ms; the chain ends as soon as the
        // handler, prepared, the seek bar or the player is missing, and pause, stop, completion
        // and release also remove it.
        public void run() {
            if (handler != null && prepared && seekBar != null && mediaPlayer != null) {
                long current = mediaPlayer.getCurrentPosition();
                long duration = mediaPlayer.getDuration();
                // Clamped so the labels and bars never go past the duration.
                if (current > duration) current = duration;
                positionText.setText(PlayerUtils.formatTime(current, false));
                // With showTotalDuration true the label shows the total duration; otherwise it
                // shows duration minus position, formatted with the second flag set.
                if (showTotalDuration) {
                    durationText.setText(PlayerUtils.formatTime(duration, false));
                } else {
                    durationText.setText(PlayerUtils.formatTime(duration - current, true));
                }
                // Both bars use milliseconds as units, so progress and max come straight from the
                // player, and the progress listener gets the same pair.
                int pos = (int) current;
                int dur = (int) duration;
                seekBar.setProgress(pos);
                seekBar.setMax(dur);
                bottomProgress.setProgress(pos);
                bottomProgress.setMax(dur);
                if (progressCallback != null) progressCallback.onProgressUpdate(pos, dur);
                if (handler != null) handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Only stores the context and reads attributes; child views and the MediaPlayer do not exist
     * until onFinishInflate runs.
     */
    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(context, attrs);
    }

    /**
     * Fits the video into a width by height surface for the current aspect mode, resets zoom to 1,
     * writes the result to transformMatrix and the TextureView, and reports zoom and viewport
     * values to the callback. In fitToScreen mode it only appends the pan translation and returns.
     */
    private void applyVideoTransform(int width, int height, int videoWidth, int videoHeight) {
        if (fitToScreen) {
            transformMatrix.postTranslate(translateX, translateY);
            textureView.setTransform(transformMatrix);
            return;
        }

        String modeLabel;
        double ratio;
        // ratio is the shown height divided by the shown width; fixed modes flip with the video's
        // orientation, so mode 1 gives 16/9 for a portrait video and 9/16 = 0.5625 for a landscape
        // one.
        if (aspectMode == 1) {
            modeLabel = " 16 : 9 ";
            ratio = videoHeight > videoWidth ? 16.0 / 9.0 : 9.0 / 16.0;
        } else if (aspectMode == 2) {
            modeLabel = " 18 : 9 ";
            ratio = videoHeight > videoWidth ? 2.0 : (double) 9 / 18;
        } else if (aspectMode == 3) {
            modeLabel = " 19 : 9 ";
            ratio = videoHeight > videoWidth ? (double) 19 / 9 : (double) 9 / 19;
        } else if (aspectMode == 4) {
            modeLabel = " 5 : 3 ";
            ratio = videoHeight > videoWidth ? 5.0 / 3.0 : 3.0 / 5.0;
        } else {
            modeLabel = "Default";
            ratio = (double) videoHeight / (double) videoWidth;
            aspectMode = 0;
        }
        // The label stays up until hideActionsTask runs 2000 ms later; the play, next and previous
        // icons are hidden meanwhile and come back then if playback is paused.
        if (showAspectLabel) {
            overlayText.setText(modeLabel);
            action.setVisibility(VISIBLE);
            overlayText.setVisibility(VISIBLE);

            hideActionIcons();
            handler.removeCallbacks(hideActionsTask);
            handler.postDelayed(hideActionsTask, 2000);
            showAspectLabel = false;
        }
        // A fresh fit clears a rotation lock, unless a pan or zoom holds aspectLocked.
        if (rotationLocked && !aspectLocked) {
            callback.onRotationLockChanged(VideoPlayer.this, false);
            rotationLocked = false;
            rotateButtonAlt.setImageResource(R.drawable.ic_rotatelock_normal);
            rotateButton.setImageResource(R.drawable.ic_rotatelock_normal);
        }
        // Try full width first and switch to full height if the result would be too tall. Portrait
        // surface 1080x1920 with a 1280x720 video: ratio 0.5625 gives 1080x607 and yOffset
        // (1920-607)/2 = 656. Landscape 1920x1080 with a 640x480 video: 1920*0.75 = 1440 > 1080,
        // so the fit becomes 1440x1080 with xOffset 240.
        int displayWidth = width;
        int displayHeight = (int) (displayWidth * ratio);
        if (height <= displayHeight) {
            displayWidth = (int) (height / ratio);
            displayHeight = height;
        }
        // Decided here, so the next showControls picks the landscape or portrait buttons from the
        // last fitted surface.
        landscapeLayout = width > height;
        xOffset = (width - displayWidth) / 2;
        yOffset = (height - displayHeight) / 2;

        // The fitted size becomes the zoom-1 base that pinch-zoom and pan limits are measured
        // against.
        baseWidth = displayWidth;
        baseHeight = displayHeight;
        zoomScale = 1.0f;

        // setScale replaces the whole matrix, so any earlier pan or zoom is dropped. The
        // TextureView stretches the video to the view, so scaling by fitted size over view size
        // and then moving by the offsets places it in the fitted rectangle: 1080x607 in 1080x1920
        // gives scale 1 by about 0.316 and a move of 0,656.
        textureView.getTransform(transformMatrix);
        transformMatrix.setScale(baseWidth / (float) width, baseHeight / (float) height);
        transformMatrix.postTranslate(xOffset, yOffset);
        textureView.setTransform(transformMatrix);

        // The pivot pair sent to onViewportChanged is the short surface side and that side times
        // ratio, scaled by 0.6 for portrait videos; a 1280x720 video in a 1080-wide portrait
        // surface gives 1080 and 607.5.
        float innerScale = 0.6f;
        callback.onZoomChanged(VideoPlayer.this, false);
        if (videoWidth > videoHeight) {
            if (width > height) {
                pivotX = height;
                pivotY = (float) (height * ratio);
            } else {
                pivotX = width;
                pivotY = (float) (width * ratio);
            }
        } else {
            if (width > height) {
                pivotX = innerScale * height;
                pivotY = (float) (height * ratio * innerScale);
            } else {
                pivotX = innerScale * width;
                pivotY = (float) (width * ratio * innerScale);
            }
        }
        callback.onViewportChanged(VideoPlayer.this, pivotX, pivotY, width, height, videoWidth);
    }

    /**
     * Fades the toolbar to alpha 0 and sets it GONE when the animation ends; cancelling first
     * stops a running fade-in from fighting this one.
     */
    private void controlsFadeOut() {
        if (toolbarContainer.getVisibility() == View.VISIBLE) {
            toolbarContainer.animate().cancel();
            toolbarContainer.setAlpha(1.0f);
            toolbarContainer.setVisibility(View.VISIBLE);
            toolbarContainer.animate()
                    .alpha(0.0f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (toolbarContainer != null) {
                                toolbarContainer.setVisibility(View.GONE);
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * All attribute reads share one try, so an exception leaves the later fields at their prior
     * values, while finally always recycles the TypedArray. Without attributes only the caption
     * size and color are set from resources.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        setBackgroundColor(Color.BLACK);
        this.context = context;
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VideoPlayer, 0, 0);
            try {
                // Blank or missing source and title strings are ignored, leaving the fields null.
                String sourceString = a.getString(R.styleable.VideoPlayer_vp_source);
                if (sourceString != null && !sourceString.trim().isEmpty())
                    sourceUri = Uri.parse(sourceString);
                String titleString = a.getString(R.styleable.VideoPlayer_vp_title);
                if (titleString != null && !titleString.trim().isEmpty()) title = titleString;
                loadingStyle = a.getInt(R.styleable.VideoPlayer_vp_loadingStyle, 0);
                hideControlsDelay = a.getInteger(R.styleable.VideoPlayer_vp_hideControlsDelay, hideControlsDelay);
                hideControlsOnPlay = a.getBoolean(R.styleable.VideoPlayer_vp_hideControlsOnPlay, false);
                autoPlay = a.getBoolean(R.styleable.VideoPlayer_vp_autoPlay, true);
                loopPlayback = a.getBoolean(R.styleable.VideoPlayer_vp_loop, false);
                showTotalDuration = a.getBoolean(R.styleable.VideoPlayer_vp_showTotalDuration, true);
                showBottomProgress = a.getBoolean(R.styleable.VideoPlayer_vp_showBottomProgress, false);
                // Gestures default to off here; attachWindow turns them on.
                gestureEnabled = a.getBoolean(R.styleable.VideoPlayer_vp_gestures, false);
                showToolbar = a.getBoolean(R.styleable.VideoPlayer_vp_showToolbar, true);
                controlsLocked = a.getBoolean(R.styleable.VideoPlayer_vp_controlsLocked, false);
                captionSize = a.getDimensionPixelSize(R.styleable.VideoPlayer_vp_captionSize, getResources().getDimensionPixelSize(R.dimen.subtitle_size));
                captionColor = a.getColor(R.styleable.VideoPlayer_vp_captionColor, ContextCompat.getColor(context, R.color.subtitle_color));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        } else {
            captionSize = getResources().getDimensionPixelSize(R.dimen.subtitle_size);
            captionColor = ContextCompat.getColor(context, R.color.subtitle_color);
        }
        // A do-nothing listener is installed so the many callback calls need no null check until
        // setCallback replaces it.
        this.callback = new EmptyVideoPlayerListener();
    }

    /**
     * Called from onFinishInflate, onSurfaceTextureAvailable and setSource; it does work only when
     * the surface is ready, a source is set, the player exists and is not yet prepared.
     * prepareAsync ends in onPrepared or onError, and setSource on a prepared player does nothing
     * until resetPlayer clears prepared.
     */
    private void openSource() {
        if (surfaceReady && sourceUri != null && mediaPlayer != null && !prepared) {
            try {
                hideControls();

                callback.onPreparing(this);
                // The surface is attached before the data source so the decoder has a target from
                // the first frame.
                mediaPlayer.setSurface(surface);
                if ("http".equals(sourceUri.getScheme()) || "https".equals(sourceUri.getScheme())) {
                    mediaPlayer.setDataSource(getContext(), sourceUri, headers);
                } else {
                    mediaPlayer.setDataSource(getContext(), sourceUri, headers);
                }
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                // Exceptions from setDataSource or prepareAsync go to the listener, and the volume
                // range below is still read afterwards.
                reportError(e);
            }
            // The current music volume seeds the first volume swipe.
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Skipped when the seek bar is null, which happens after onDetachedFromWindow; disabling
     * touchOverlay also stops gestures until onPrepared enables it.
     */
    private void setControlsEnabled(boolean enabled) {
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
            positionText.setEnabled(enabled);
            positionText.setAlpha(enabled ? 1f : .4f);
            touchOverlay.setEnabled(enabled);
        }
    }

    /**
     * Hands the error to the listener; the RuntimeException is thrown only if setCallback was
     * given null.
     */
    private void reportError(Exception e) {
        if (callback != null) callback.onError(this, e);
        else throw new RuntimeException(e);
    }

    /**
     * Turns touches on touchOverlay into swipe-seek, volume, brightness, tap, pan and pinch-zoom.
     * ACTION_DOWN resets gestureType, the first move past 100 px picks an axis and calls
     * onGestureBegin, later moves call onGestureScroll, and ACTION_UP ends with onGestureEnd, a
     * tap or a rotation lock. A new instance is made on each unlockControls.
     */
    private class GestureHandler implements OnTouchListener {
        private ScaleGestureDetector scaleDetector;
        private float[] matrixValues;

        public GestureHandler(){
            // Filled by Matrix.getValues; entries 2 and 5 are the x and y translation.
            matrixValues = new float[9];
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        }

        public void hideOverlay() {
            action.setVisibility(GONE);
            overlayText.setVisibility(GONE);
        }

        /**
         * Stores the level reached as the start of the next gesture so repeated swipes build on
         * each other: brightness on the left half, volume on the right. A pending seek target is
         * applied once more and playback restarts if it ran before the swipe; when paused, the
         * controls come back.
         */
        public void onGestureEnd() {
            if (downX < surfaceWidth/2 && window != null && !seekingByGesture) {
                startBrightness = (int) (window.getAttributes().screenBrightness * maxBrightness);
                startBrightness = brightnessLevel;
            } else if (!(downX < surfaceWidth/2) && window != null && !seekingByGesture) {
                startVolume = currentVolume;
            }
            if (seekTarget >= 0 && gestureEnabled) {
                seekToPosition((int)(seekTarget));
                if (resumeAfterSeek) mediaPlayer.start();
            }
            if (!isMediaPlaying()) {
                showControls();
            }
            action.setVisibility(GONE);
            overlayText.setVisibility(GONE);
            image.setVisibility(GONE);
        }

        /**
         * Horizontal swipes pause playback and record where it was so scroll steps can offset from
         * it; vertical swipes only clear seekingByGesture.
         */
        public void onGestureBegin() {
            if (gestureEnabled) {
                gestureStepCount = 0;
                if (swipeDirection == 2 || swipeDirection == 1) {
                    seekingByGesture = true;
                    resumeAfterSeek = isMediaPlaying();
                    mediaPlayer.pause();
                    seekStartPosition = (mediaPlayer.getCurrentPosition());
                    action.setVisibility(VISIBLE);
                    overlayText.setVisibility(VISIBLE);
                } else {
                    seekingByGesture = false;
                }
            }
        }

        public void onGestureScroll() {
            if (!gestureEnabled) return;
            if (swipeDirection == 2 || swipeDirection == 1) {
                // Horizontal swipe seeks; on long videos the upper half seeks faster
                if (mediaPlayer.getDuration() <= 6000) {
                    // Up to 6000 ms, a full-width swipe covers the whole video; longer videos map
                    // a full width to 120000 ms in the upper half or 60000 ms in the lower. A 480
                    // px swipe on a 1920 px wide lower half gives 480 * 60000 / 1920 = 15000 ms.
                    seekDelta = mediaPlayer.getDuration() * swipeDistance / surfaceWidth;
                } else if (downY <= surfaceHeight / 2) {
                    seekDelta = swipeDistance * 120000f / surfaceWidth;
                } else if (downY > surfaceHeight / 2) {
                    seekDelta = swipeDistance * 60000f / surfaceWidth;
                }
                if(swipeDirection == 2) seekDelta *= -1;
                seekTarget = seekStartPosition + seekDelta;
                // The target is clamped to 0..duration and the offset recomputed, so a 15000 ms
                // rewind from 8000 ms lands at 0 and shows -8 seconds.
                if (seekTarget < 0) seekTarget = 0;
                else if (seekTarget > mediaPlayer.getDuration()) seekTarget = mediaPlayer.getDuration();
                seekDelta = seekTarget - seekStartPosition;
                overlayText.setText(PlayerUtils.formatTime((long)seekTarget, false) + " [" + (swipeDirection == 2 ? "-" : "+") + PlayerUtils.formatTime((long)Math.abs(seekDelta), false) + "]");
                // A real seek only every 15th step keeps the picture moving during the swipe; the
                // final target is applied in onGestureEnd.
                if (++gestureStepCount >= 15) {
                    seekToPosition((int) seekTarget);
                    gestureStepCount = 0;
                }
                seekBar.setProgress((int)seekTarget);

            } else {
                // -1 keeps onGestureEnd from seeking after a vertical swipe. Without a window,
                // vertical swipes on either half change volume.
                seekTarget = -1;
                if (downX >= surfaceWidth/2 || window == null) {
                    // A swipe of half the surface height moves the volume by maxVolume; with
                    // maxVolume 15 and height 1920, 480 px up gives 15 * 480 / 960 = 7.5,
                    // truncated to +7.
                    volumeDelta = maxVolume * swipeDistance / (surfaceHeight / 2.0f);
                    if (swipeDirection == 3) {
                        volumeDelta = -volumeDelta;
                    }
                    currentVolume = startVolume + (int) volumeDelta;
                    if (currentVolume < 0) {
                        currentVolume = 0;
                    } else if (currentVolume > maxVolume) {
                        currentVolume = maxVolume;
                    }
                    String volumeStr = String.format(getResources().getString(R.string.volume), currentVolume);
                    // The first step is skipped, so the overlay and the volume change start on the
                    // second step; visibility is set only once, on step 2.
                    if (++gestureStepCount >= 2) {
                        overlayText.setText(volumeStr);
                        if (currentVolume == 0) {
                            image.setBackgroundResource(R.drawable.mute);
                        } else if (currentVolume <= 7) {
                            image.setBackgroundResource(R.drawable.less_volume);
                        } else {
                            image.setBackgroundResource(R.drawable.volume);
                        }
                        if (gestureStepCount == 2) {
                            action.setVisibility(VISIBLE);
                            overlayText.setVisibility(VISIBLE);
                            image.setVisibility(VISIBLE);
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    }
                } else if (downX < surfaceWidth/2) {
                    // Same scale as volume but in maxBrightness steps; the level stays in 1..16,
                    // the label shows level minus 1 (0..15), and the window gets level / 16, so
                    // level 8 gives 0.5.
                    brightnessDelta = maxBrightness * swipeDistance / (surfaceHeight / 2.0f);
                    if (swipeDirection == 3) {
                        brightnessDelta = -brightnessDelta;
                    }
                    brightnessLevel = startBrightness + (int) brightnessDelta;
                    if (brightnessLevel < 1) {
                        brightnessLevel = 1;
                    } else if (brightnessLevel > maxBrightness) {
                        brightnessLevel = maxBrightness;
                    }
                    String brightnessStr = String.format(getResources().getString(R.string.brightness), brightnessLevel - 1);
                    if (++gestureStepCount >= 2) {
                        overlayText.setText(brightnessStr);
                        if (brightnessLevel <= 7) {
                            image.setBackgroundResource(R.drawable.brightness_less);
                        } else {
                            image.setBackgroundResource(R.drawable.brightness_high);
                        }
                        if (gestureStepCount == 2) {
                            action.setVisibility(VISIBLE);
                            overlayText.setVisibility(VISIBLE);
                            image.setVisibility(VISIBLE);
                        }
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.screenBrightness = brightnessLevel / (float) maxBrightness;
                        window.setAttributes(lp);
                    }
                }
            }
        }

        /**
         * Toggles the controls and moves the switch group to the side away from the tap.
         */
        public void onSingleTap() {
            toggleControls();
            layoutFlipped = !(downX >= surfaceWidth/2);
            updateControlLayout();
        }

        /**
         * A second finger means a pinch, so the controls are hidden and the step count restarts
         * for the zoom overlay.
         */
        public void onPointerDown() {
            if (areControlsVisible())
                hideControls();
            gestureStepCount = 0;
        }

        // 1 while a single pointer is down, 2 during multi-touch
        private int touchState = 0;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The scale detector sees every event first, so onScaleBegin can set touchState to 2
            // before this move is handled.
            scaleDetector.onTouchEvent(event);
            // Current translation is read from the matrix so pan moves can be clamped against it.
            transformMatrix.getValues(matrixValues);
            float x = matrixValues[2];
            float y = matrixValues[5];
            PointF curr = new PointF(event.getX(), event.getY());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownTime = System.currentTimeMillis();
                    downX = event.getX();
                    downY = event.getY();
                    gestureType = 0;
                    touchPoint.set(downX, downY);
                    lastTouchPoint.set(touchPoint);
                    touchState = 1;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    touchPoint.set(event.getX(), event.getY());
                    lastTouchPoint.set(touchPoint);
                    onPointerDown();
                    touchState = 2;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // One finger without a pan or zoom lock drives the swipe gestures; otherwise
                    // moves pan the picture, and during a pinch they change nothing here.
                    if (touchState != 2 && !aspectLocked) {
                        float deltaX = gestureType == 0 ? event.getX() - downX : event.getX() - lastX;
                        float deltaY = gestureType == 0 ? event.getY() - downY : event.getY() - lastY;
                        // 100 px picks the axis, horizontal tested first. Before the choice,
                        // deltas run from the down point; after it, from lastX and lastY, so
                        // distance restarts at 0: down at x 500, a move to 620 picks horizontal,
                        // and a later move to 700 gives a swipeDistance of 80.
                        if (gestureType == 0 && Math.abs(deltaX) > 100) {
                            gestureType = 1;
                            hideControls();
                            lastX = event.getX();
                            lastY = event.getY();
                            if (deltaX > 0) {
                                swipeDirection = 1;
                            } else {
                                swipeDirection = 2;
                            }
                            onGestureBegin();
                        } else if (gestureType == 0 && Math.abs(deltaY) > 100) {
                            gestureType = 2;
                            hideControls();
                            lastX = event.getX();
                            lastY = event.getY();
                            if (deltaY > 0) {
                                swipeDirection = 3;
                            } else {
                                swipeDirection = 4;
                            }
                            onGestureBegin();
                        }
                        // True only for a vertical swipe; undecided and horizontal both take the
                        // horizontal branch, but onGestureScroll waits until an axis is chosen.
                        if (gestureType != 1 && gestureType == 2) {
                            if (deltaY > 0) {
                                swipeDirection = 3;
                                swipeDistance = deltaY;
                            } else {
                                swipeDirection = 4;
                                swipeDistance = -deltaY;
                            }
                        } else {
                            if (deltaX > 0) {
                                swipeDirection = 1;
                                swipeDistance = deltaX;
                            } else {
                                swipeDirection = 2;
                                swipeDistance = -deltaX;
                            }
                        }
                        // Nothing is changed until a move has chosen the axis
                        if (gestureType != 0) onGestureScroll();
                    } else {
                        float coordinateX = 0;
                        float coordinateY = 0;
                        // Setting this keeps later one-finger moves in pan mode and makes
                        // ACTION_UP lock rotation.
                        aspectLocked = true;
                        scaledWidth = Math.round(baseWidth * zoomScale);
                        scaledHeight = Math.round(baseHeight * zoomScale);
                        if (touchState != 2) {
                            float nextCoordinateX = curr.x - touchPoint.x;
                            float nextCoordinateY = curr.y - touchPoint.y;

                            boolean xMoveAllowed = false;
                            boolean yMoveAllowed = false;

                            // A side that fits in the view is not moved: a narrow picture gets x
                            // zeroed and may move on y, and a wide one may move on x with y zeroed
                            // when its height fits.
                            if (scaledWidth >= getWidth() || scaledHeight >= getHeight()) {
                                if (scaledWidth < getWidth()) {
                                    nextCoordinateX = 0;
                                } else {
                                    xMoveAllowed = true;
                                    if (scaledHeight < getHeight()) {
                                        nextCoordinateY = 0;
                                    }
                                }
                                yMoveAllowed = true;
                            }
                            /* Check for vertical movement */
                            if (yMoveAllowed) {
                                // The y translation is kept within -maxOffsetY..0 so no edge
                                // enters the view; with maxOffsetY 500, y at -450 and a move of
                                // -100, the move shrinks to -50.
                                if (y + nextCoordinateY > 0) {
                                    nextCoordinateY = -y;
                                } else if (y + nextCoordinateY < -maxOffsetY) {
                                    nextCoordinateY = -(maxOffsetY + y);
                                }
                            }
                            /* Check for horizontal movement */
                            if (xMoveAllowed) {
                                if (x + nextCoordinateX > 0) {
                                    nextCoordinateX = -x;
                                } else if (x + nextCoordinateX < -maxOffsetX) {
                                    nextCoordinateX = -(maxOffsetX + x);
                                }
                            }
                            coordinateX = nextCoordinateX;
                            coordinateY = nextCoordinateY;
                            translateX = coordinateX;
                            translateY = coordinateY;
                            transformMatrix.postTranslate(coordinateX, coordinateY);
                            // Moving the reference point makes each move event add only its own
                            // step.
                            touchPoint.set(curr.x, curr.y);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    touchState = 0;
                    // A tap is a press shorter than 150 ms with no axis chosen and no pan or zoom
                    // active; the end of a pan or zoom locks the rotation, and a longer press with
                    // no axis chosen does nothing.
                    if (gestureType == 0 && !aspectLocked && System.currentTimeMillis() - touchDownTime < 150) {
                        onSingleTap();
                    } else if (gestureType == 0 && aspectLocked) {
                        callback.onZoomChanged(VideoPlayer.this, true);
                        rotationLocked = true;
                        callback.onRotationLockChanged(VideoPlayer.this, true);
                        rotateButtonAlt.setImageResource(R.drawable.ic_rotatelock_hover);
                        rotateButton.setImageResource(R.drawable.ic_rotatelock_hover);
                    } else if (gestureType != 0) {
                        onGestureEnd();
                    }
                    break;
                // Lifting one of two fingers hides the zoom label.
                case MotionEvent.ACTION_POINTER_UP:
                    hideOverlay();
                    break;
            }
            // The matrix is pushed to the view after every event, whether or not it changed.
            textureView.setTransform(transformMatrix);
            textureView.invalidate();
            return true;
        }

        /**
         * onScaleBegin hides the controls and sets touchState to 2, so moves during a pinch do not
         * pan.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (areControlsVisible())
                    hideControls();
                touchState = 2;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom is held within minZoom and maxZoom, and the factor is cut to match: at 4.5
                // a factor of 1.2 would give 5.4, so zoom becomes 5 and the factor 5 / 4.5, about
                // 1.11.
                float factor = detector.getScaleFactor();
                float origScale = zoomScale;
                zoomScale = zoomScale * factor;
                if (zoomScale > maxZoom) {
                    zoomScale = maxZoom;
                    factor = maxZoom / origScale;
                } else if (zoomScale < minZoom) {
                    zoomScale = minZoom;
                    factor = minZoom / origScale;
                }
                // Shows zoom as a share of its range: (zoom - 1) * 100 / (maxZoom - 1), so zoom 3
                // reads 50 %.
                overlayText.setText(Math.round((zoomScale - 1) * 100 / (maxZoom - 1)) + " %");
                if (++gestureStepCount == 1) {
                    action.setVisibility(VISIBLE);
                    overlayText.setVisibility(VISIBLE);
                }
                // Uses scaledWidth and scaledHeight from the last pan move, not the size after
                // this scale.
                maxOffsetX = scaledWidth - getWidth();
                maxOffsetY = scaledHeight - getHeight();
                // While either scaled side still fits the view, zoom runs about the view center;
                // once both overflow it follows the pinch focus. Zooming in returns early, and
                // zooming out moves the picture back so no edge comes inside the view.
                if (baseWidth * zoomScale <= getWidth() || baseHeight * zoomScale <= getHeight()) {
                    transformMatrix.postScale(factor, factor, getWidth() / 2, getHeight() / 2);
                    if (factor >= 1) {
                        return true;
                    }
                    transformMatrix.getValues(matrixValues);
                    float x = matrixValues[2];
                    float y = matrixValues[5];
                    if (Math.round(baseWidth * zoomScale) < getWidth()) {
                        if (y < -maxOffsetY) {
                            translateX = 0;
                            translateY = -(maxOffsetY + y);
                        } else if (y > 0) {
                            translateX = 0;
                            translateY = -y;
                        }
                    } else {
                        if (x < -maxOffsetX) {
                            translateX = -(maxOffsetX + x);
                            translateY = 0;
                        } else if (x > 0) {
                            translateX = -x;
                            translateY = 0;
                        }
                    }
                } else {
                    transformMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    if (factor >= 1) {
                        return true;
                    }
                    transformMatrix.getValues(matrixValues);
                    float x = matrixValues[2];
                    float y = matrixValues[5];
                    if (x < -maxOffsetX) {
                        translateX = -(maxOffsetX + x);
                        translateY = 0;
                    } else if (x > 0) {
                        translateX = -x;
                        translateY = 0;
                    }
                    // When both axes overflow, the y correction replaces the x one.
                    if (y < -maxOffsetY) {
                        translateX = 0;
                        translateY = -(maxOffsetY + y);
                    } else if (y > 0) {
                        translateX = 0;
                        translateY = -y;
                    }
                }
                transformMatrix.postTranslate(translateX, translateY);
                return true;
            }
        }
    }

    /**
     * Full transform of the TextureView, shared by applyVideoTransform and the GestureHandler.
     */
    private Matrix transformMatrix = new Matrix();
    /**
     * Number of brightness steps for vertical swipes on the left half.
     */
    private int maxBrightness = 16;
    private boolean gestureEnabled = false;
    /**
     * Pinch-zoom range, as a multiple of the fitted size.
     */
    private float maxZoom = 5f;
    private PointF lastTouchPoint = new PointF();
    private float minZoom = 1f;
    // 0 undecided, 1 horizontal swipe, 2 vertical swipe
    private int gestureType;

    /**
     * Posted 2000 ms after the aspect label appears; hides the overlay and brings the play, next
     * and previous icons back when playback is paused.
     */
    private Runnable hideActionsTask = new Runnable() {
        public void run() {
            action.setVisibility(GONE);
            overlayText.setVisibility(GONE);
            try {
                if(!isMediaPlaying()) {
                    showActionIcons();
                }
            } catch (Exception e) {

            }
        }
    };

    private Runnable hideControlsTask = new Runnable() {
        public void run() {
            hideControls();
        }
    };

    /**
     * Last values applyVideoTransform passed to onViewportChanged.
     */
    private float pivotY;
    private float pivotX;

    /**
     * Clears prepared first so progressTask stops re-posting, and nulls the handler so
     * startPlayback later creates a new one. The released player is dropped, so later calls that
     * check it for null do nothing.
     */
    public void releasePlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            try {
                // Errors from release are swallowed so the fields below are still cleared.
                mediaPlayer.release();
            } catch (Throwable ignored) {
            }
            mediaPlayer = null;
        }
        if (handler != null) {
            handler.removeCallbacks(progressTask);
            handler = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callback != null) {
            callback.onBufferUpdate(percent);
        }
        if (seekBar == null) return;
        // Secondary progress is the buffered share of the seek bar's max in milliseconds: max
        // 200000 and 25 % give 50000. At 100 % it is cleared to 0 instead of filled.
        if (percent == 100) {
            seekBar.setSecondaryProgress(0);
            bottomProgress.setSecondaryProgress(0);
        } else {
            int secPerc = (int) (seekBar.getMax() * (percent / 100f));
            seekBar.setSecondaryProgress(secPerc);
            bottomProgress.setSecondaryProgress(secPerc);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons in the portrait and landscape groups share ids, so one branch serves both. The
        // duration label flips between total and remaining time, picked up on the next
        // progressTask tick.
        if (v.getId() == R.id.duration) {
            resetHideTimer();
            showTotalDuration = !showTotalDuration;
        } else if (v.getId() == R.id.position) {
        } else if (v.getId() == R.id.play_pause) {
            resetHideTimer();
            // pausePlayback and startPlayback set the icon again after this line, so the final
            // icon is play after pausing and pause after starting.
            if (mediaPlayer.isPlaying()) {
                callback.onPauseClicked(this, true);
                playPauseButton.setImageResource(R.drawable.ic_pause);
                pausePlayback();
            } else {
                playPauseButton.setImageResource(R.drawable.ic_play);
                if (hideControlsOnPlay && !controlsLocked) handler.postDelayed(hideControlsTask, 2000);
                startPlayback();
            }
        } else if (v.getId() == R.id.play_next) {
            // After the listener moves on, the fit is rebuilt at the default ratio using the
            // player's current video size.
            resetHideTimer();
            callback.onNext(this);
            prevButton.setVisibility(VISIBLE);
            prevHidden = false;
            fitToScreen = false;
            aspectMode = 0;
            applyVideoTransform(surfaceWidth, surfaceHeight, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        } else if (v.getId() == R.id.play_prev) {
            resetHideTimer();
            callback.onPrevious(this);
            nextButton.setVisibility(VISIBLE);
            nextHidden = false;
            fitToScreen = false;
            aspectMode = 0;
            applyVideoTransform(surfaceWidth, surfaceHeight, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        } else if (v.getId() == R.id.repeat) {
            resetHideTimer();
            loopPlayback = !loopPlayback;
            repeatButtonAlt.setImageResource(loopPlayback ? R.drawable.ic_repet_hover : R.drawable.ic_repet_normal);
            repeatButton.setImageResource(loopPlayback ? R.drawable.ic_repet_hover : R.drawable.ic_repet_normal);
            Toast.makeText(context, (loopPlayback ? "Repeat ON" : "Repeat OFF"), Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.aspect_ratio) {
            resetHideTimer();
            fitToScreen = false;
            showAspectLabel = true;
            // Cycles 0, 1, 2, 3, 4 and back to 0, showing the label of the new mode.
            aspectMode++;
            if (aspectMode == 5) {
                aspectMode = 0;
            }
            applyVideoTransform(surfaceWidth, surfaceHeight, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        } else if (v.getId() == R.id.video_float) {
            callback.onFloatChanged(VideoPlayer.this, true);
        } else if (v.getId() == R.id.audio_only) {
            callback.onAudioOnlyChanged(VideoPlayer.this, true);
        } else if (v.getId() == R.id.screen_rotn) {
            resetHideTimer();
            fitToScreen = false;
            rotationLocked = !rotationLocked;
            if (rotationLocked) {
                rotateButtonAlt.setImageResource(R.drawable.ic_rotatelock_hover);
                rotateButton.setImageResource(R.drawable.ic_rotatelock_hover);
                callback.onRotationLockChanged(VideoPlayer.this, true);
            } else {
                rotateButtonAlt.setImageResource(R.drawable.ic_rotatelock_normal);
                rotateButton.setImageResource(R.drawable.ic_rotatelock_normal);
                callback.onRotationLockChanged(VideoPlayer.this, false);
            }
            Toast.makeText(context, (rotationLocked ? "AutoRotation OFF" : "AutoRotation ON"), Toast.LENGTH_LONG).show();
        } else if(v.getId() == R.id.night_mode_toggler){
            resetHideTimer();
            nightMode = !nightMode;
            if(nightMode){
                nightModeButtonAlt.setImageResource(R.drawable.ic_nightmode_hover);
                nightModeButton.setImageResource(R.drawable.ic_nightmode_hover);
                nightView.setVisibility(VISIBLE);
            } else {
                nightModeButtonAlt.setImageResource(R.drawable.ic_nightmode_normal);
                nightModeButton.setImageResource(R.drawable.ic_nightmode_normal);
                nightView.setVisibility(GONE);
            }
            Toast.makeText(context, (nightMode ? "Night Mode ON" : "Night Mode OFF"), Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.align_switch) {
            resetHideTimer();
            // Flips which side the landscape groups use and re-lays them out.
            alignRight = !alignRight;
            swapButtonSides();
        }
    }

    /**
     * Stops the progress polling and fills both bars. With looping on, start from the completed
     * state plays from the beginning; otherwise the play icon and controls return, unless a pan or
     * zoom lock is active.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (handler != null) handler.removeCallbacks(progressTask);
        int max = seekBar.getMax();
        seekBar.setProgress(max);
        bottomProgress.setProgress(max);
        if (loopPlayback) {
            startPlayback();
        } else {
            playPauseButton.setImageResource(R.drawable.ic_play);
            if (!aspectLocked) {
                showControls();
            }
        }
        if (callback != null) callback.onCompletion(this);
    }

    /**
     * Releases the player and nulls the views that progressTask, setControlsEnabled and
     * hideControls check, so they stop touching the layout.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
        seekBar = null;
        positionText = null;
        durationText = null;
        controlsView = null;
        touchOverlay = null;
        progressContainer = null;
        if (handler != null) {
            handler.removeCallbacks(progressTask);
            handler = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Code -38 returns at once without reporting. Returning false from an OnErrorListener
        // makes MediaPlayer call onCompletion next.
        if (what == -38) return false;
        String error = "Preparation/playback error (";
        error += what + "): ";
        error +=
                what == MediaPlayer.MEDIA_ERROR_IO
                        ? "I/O error"
                        : what == MediaPlayer.MEDIA_ERROR_MALFORMED
                        ? "Malformed"
                        : what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
                        ? "Not valid for progressive playback"
                        : what == MediaPlayer.MEDIA_ERROR_SERVER_DIED
                        ? "Server died"
                        : what == MediaPlayer.MEDIA_ERROR_TIMED_OUT
                        ? "Timed out"
                        : what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED
                        ? "Unsupported"
                        : "Unknown error";
        reportError(new Exception(error));
        return false;
    }

    /**
     * Builds everything in stacking order: video surface, spinner and overlay layer, full-size
     * touch overlay, controls container, then subtitles. Later children draw on top and get
     * touches first, so buttons win over the gesture overlay. openSource is tried at the end,
     * though the surface usually arrives later.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setKeepScreenOn(true);
        handler = new Handler();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnErrorListener(this);
        // Music is the stream the volume gestures and openSource read and change.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        View includeSurface = inflater.inflate(R.layout.include_surface, this, false);
        addView(includeSurface);
        textureView = includeSurface.findViewById(R.id.textureview);
        textureView.setSurfaceTextureListener(this);
        nightView = includeSurface.findViewById(R.id.night_view);

        progressContainer = inflater.inflate(R.layout.include_progress, this, false);
        loadingView = progressContainer.findViewById(R.id.spin_kit);
        bottomProgress = progressContainer.findViewById(R.id.progressBarBottom);

        TypedValue typedValue = new TypedValue();
        // The spinner takes the theme's accent color.
        getContext().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        final int color = typedValue.data;
        loadingView.setColor(color);
        setLoadingStyle(loadingStyle);

        overlayText = progressContainer.findViewById(R.id.position_textview);
        overlayText.setShadowLayer(3.0f, 3.0f, 3.0f, Color.BLACK);
        image = progressContainer.findViewById(R.id.action_image);
        action = progressContainer.findViewById(R.id.action_layout);
        addView(progressContainer);
        FrameLayout touchView = new FrameLayout(getContext());
        touchOverlay = touchView;
        // The touch ripple foreground is set only on API 23 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            touchView.setForeground(PlayerUtils.getThemeDrawable(getContext(), R.attr.selectableItemBackground));
        }
        addView(touchOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        containerView = inflater.inflate(R.layout.container_view, this, false);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        addView(containerView, layoutParams);

        {
            controlsView = containerView.findViewById(R.id.seeek_controls);
            aspectButton = controlsView.findViewById(R.id.aspect_ratio);
            aspectButton.setOnClickListener(this);
            floatButton = controlsView.findViewById(R.id.video_float);
            floatButton.setOnClickListener(this);
            audioButton = controlsView.findViewById(R.id.audio_only);
            audioButton.setOnClickListener(this);
            rotateButton = controlsView.findViewById(R.id.screen_rotn);
            rotateButton.setOnClickListener(this);
            repeatButton = controlsView.findViewById(R.id.repeat);
            repeatButton.setOnClickListener(this);
            nightModeButton = controlsView.findViewById(R.id.night_mode_toggler);
            nightModeButton.setOnClickListener(this);
            portraitView = controlsView.findViewById(R.id.include_portrait);
        }
        {
            toolbarContainer = containerView.findViewById(R.id.toolbar);
            toolbar = toolbarContainer.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            titleText = toolbarContainer.findViewById(R.id.toolbar_title);
            titleText.setText(title);
            toolbarContainer.setVisibility(showToolbar ? VISIBLE : GONE);
        }
        {
            playPauseButton = containerView.findViewById(R.id.play_pause);
            playPauseButton.setOnClickListener(this);
            nextButton = containerView.findViewById(R.id.play_next);
            nextButton.setOnClickListener(this);
            prevButton = containerView.findViewById(R.id.play_prev);
            prevButton.setOnClickListener(this);
        }
        {
            linearLayout = containerView.findViewById(R.id.linear_layout);
            aspectButtonAlt = linearLayout.findViewById(R.id.aspect_ratio);
            aspectButtonAlt.setOnClickListener(this);
            floatButtonAlt = linearLayout.findViewById(R.id.video_float);
            floatButtonAlt.setOnClickListener(this);
            audioButtonAlt = linearLayout.findViewById(R.id.audio_only);
            audioButtonAlt.setOnClickListener(this);
            screenRotLayout = containerView.findViewById(R.id.screen_rot_layout);
            rotateButtonAlt = screenRotLayout.findViewById(R.id.screen_rotn);
            rotateButtonAlt.setOnClickListener(this);
            repeatButtonAlt = screenRotLayout.findViewById(R.id.repeat);
            repeatButtonAlt.setOnClickListener(this);
            nightModeButtonAlt = screenRotLayout.findViewById(R.id.night_mode_toggler);
            nightModeButtonAlt.setOnClickListener(this);
            switchLayout = containerView.findViewById(R.id.switch_layout);
            alignButton = switchLayout.findViewById(R.id.align_switch);
            alignButton.setOnClickListener(this);
        }

        View includeSubtitle = inflater.inflate(R.layout.include_subtitle, this, false);
        LayoutParams subtitleLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Subtitles sit above the control bar; alignWithParent makes them fall back to the parent
        // when that anchor is gone.
        subtitleLayoutParams.addRule(RelativeLayout.ABOVE, R.id.include_relativelayout);

        subtitleLayoutParams.alignWithParent = true;
        captionsView = includeSubtitle.findViewById(R.id.subs_box);
        captionsView.setPlayer(mediaPlayer);
        captionsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionSize);
        captionsView.setTextColor(captionColor);

        addView(includeSubtitle, subtitleLayoutParams);

        seekBar = controlsView.findViewById(R.id.seeker);
        seekBar.setOnSeekBarChangeListener(this);
        positionText = controlsView.findViewById(R.id.position);
        positionText.setText(PlayerUtils.formatTime(0, false));

        durationText = controlsView.findViewById(R.id.duration);
        durationText.setText(PlayerUtils.formatTime(0, true));
        durationText.setOnClickListener(this);

        // Locked mode leaves touchOverlay without a GestureHandler, so gestures work only when
        // unlocked.
        if (controlsLocked) {
            lockControls();
        } else {
            unlockControls();
        }
        setBottomProgressBarVisibility(showBottomProgress);
        // Controls and gestures stay disabled until onPrepared.
        setControlsEnabled(false);
        openSource();
    }

    /**
     * Marks the player prepared, sets up the labels and bar in milliseconds and enables controls.
     * With autoPlay it starts playback, shows the controls, may queue their hiding after 500 ms,
     * and applies initialPosition once.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.setOnVideoSizeChangedListener(this);
        loadingView.setVisibility(View.INVISIBLE);
        prepared = true;
        if (callback != null) {
            callback.onPrepared(this);
        }
        positionText.setText(PlayerUtils.formatTime(0, false));
        durationText.setText(PlayerUtils.formatTime(mp.getDuration(), false));
        seekBar.setProgress(0);
        seekBar.setMax(mp.getDuration());
        setControlsEnabled(true);
        if (autoPlay) {
            if (!controlsLocked && hideControlsOnPlay) {
                handler.postDelayed(hideControlsTask, 500L);
            }
            startPlayback();
            showControls();
            if (initialPosition > 0) {
                seekToPosition(initialPosition);
                initialPosition = -1;
            }
        } else {
            // Without autoPlay, start then pause leaves the player paused at 0 instead of only
            // prepared.
            mediaPlayer.start();
            mediaPlayer.pause();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, once per progress change, and the overlay shows the position;
        // progressTask updates set fromUser false and are ignored.
        if (fromUser) {
            seekToPosition(progress);
            overlayText.setText(PlayerUtils.formatTime(progress, false));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Holding the bar pauses playback and remembers whether to resume; the play icons give way
        // to the position overlay.
        touchingSeekBar = true;
        resumeAfterSeek = isMediaPlaying();
        if (resumeAfterSeek)
            mediaPlayer.pause();
        hideActionIcons();
        action.setVisibility(VISIBLE);
        overlayText.setVisibility(VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Resumes if playback was running at the grab, or brings back the play icons, then
        // restarts the hide timer.
        touchingSeekBar = false;
        if (resumeAfterSeek) {
            mediaPlayer.start();
        } else {
            showActionIcons();
        }
        action.setVisibility(GONE);
        overlayText.setVisibility(GONE);
        resetHideTimer();
    }

    /**
     * Hides the controls and toolbar and removes the gesture listener, so only the player's own
     * callbacks remain.
     */
    public void lockControls() {
        controlsLocked = true;
        controlsView.setVisibility(GONE);
        hideActionIcons();
        toolbarContainer.setVisibility(GONE);
        touchOverlay.setOnTouchListener(null);
        touchOverlay.setClickable(false);
    }

    public void unlockControls() {
        controlsLocked = false;
        touchOverlay.setClickable(true);
        // A new GestureHandler starts with fresh scale detector state.
        touchOverlay.setOnTouchListener(new GestureHandler());
    }

    /**
     * Turns gestures on and gives brightness swipes a window; without it, vertical swipes on
     * either half change volume.
     */
    public void attachWindow(Window window) {
        gestureEnabled = true;
        this.window = window;
    }

    /**
     * Removes any pending hide first, so the controls stay up hideControlsDelay ms after the
     * latest call.
     */
    public void resetHideTimer() {
        if (handler != null) {
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, hideControlsDelay);
        }
    }

    public void setShowNextButton(boolean showNextButton) {
        this.showNextButton = showNextButton;
    }

    /**
     * Places the switch group next to one of the side groups: flipped puts it right of that group,
     * otherwise left of it. Passing 0 clears the opposite rule, so the two rules never conflict.
     */
    public void updateControlLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        if (layoutFlipped) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            if (alignRight) {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.screen_rot_layout);
            } else {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.linear_layout);
            }
        } else {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            if (alignRight) {
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.linear_layout);
            } else {
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.screen_rot_layout);
            }
        }
        switchLayout.setLayoutParams(layoutParams);
    }

    public void hideControls() {
        // Hides only when unlocked, visible, still attached and not mid-seek; the controls slide
        // down by their height while fading and become GONE when the fade ends.
        if (!controlsLocked && areControlsVisible() && seekBar != null && !touchingSeekBar) {
            callback.onControlsVisibilityChanged(VideoPlayer.this, false);
            seekBar.setEnabled(false);
            hideAllControls();
            controlsView.animate().cancel();
            controlsView.setAlpha(1f);
            controlsView.setTranslationY(0f);
            controlsView.setVisibility(VISIBLE);
            controlsView.animate()
                    .alpha(0f)
                    .translationY(controlsView.getHeight())
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (controlsView != null) controlsView.setVisibility(GONE);
                        }
                    })
                    .start();
            // The subtitle box slides down with the controls and snaps back to 0 at the end, as
            // showControls starts it one control-height lower.
            final View subsBox = (View) captionsView.getParent();
            subsBox.animate().cancel();
            subsBox.animate()
                    .translationY(controlsView.getHeight())
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            subsBox.setTranslationY(0f);
                        }
                    })
                    .start();
            // The thin bottom bar fades in while the controls fade out, and the reverse in
            // showControls.
            if (showBottomProgress) {
                bottomProgress.animate().cancel();
                bottomProgress.setAlpha(0f);
                bottomProgress.animate().alpha(1f).start();
            }
            controlsFadeOut();
        }
    }

    public void hideActionIcons() {
        playPauseButton.setVisibility(GONE);
        nextButton.setVisibility(GONE);
        prevButton.setVisibility(GONE);
    }

    public void hideAllControls(){
        hideActionIcons();
        linearLayout.setVisibility(GONE);
        screenRotLayout.setVisibility(GONE);
        switchLayout.setVisibility(GONE);
        portraitView.setVisibility(GONE);
    }

    public boolean areControlsVisible() {
        if (controlsLocked || controlsView == null) return false;
        // Visibility is judged by alpha, so mid-fade controls above 0.5 count as visible.
        return !(controlsView.getAlpha() <= 0.5f);
    }

    public boolean isMediaPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Both getters return -1 once the player has been released.
     */
    public int getCurrentPosition() {
        if (mediaPlayer == null) return -1;
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        if (mediaPlayer == null) return -1;
        return mediaPlayer.getDuration();
    }

    public int getHideControlsDuration() {
        return hideControlsDelay;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void hideNextButton() {
        nextButton.setVisibility(GONE);
        nextHidden = true;
    }

    public void hidePrevButton() {
        prevButton.setVisibility(GONE);
        prevHidden = true;
    }

    /**
     * Locking turns fitToScreen off, so the fit is rebuilt and zoom reset to 1; unlocking turns it
     * on, so only the last pan is appended.
     */
    public void setAspectLocked(boolean locked) {
        aspectLocked = locked;
        fitToScreen = !locked;
        applyVideoTransform(
                surfaceWidth,
                surfaceHeight,
                mediaPlayer.getVideoWidth(),
                mediaPlayer.getVideoHeight()
        );
    }

    /**
     * Does nothing unless playing; also stops the hide timer and progress polling, so the controls
     * stay up.
     */
    public void pausePlayback() {
        if (isMediaPlaying()) {
            playPauseButton.setImageResource(R.drawable.ic_play);
            mediaPlayer.pause();
            callback.onPaused(this);
            if (handler != null) {
                handler.removeCallbacks(hideControlsTask);
                handler.removeCallbacks(progressTask);
            }
        }
    }

    /**
     * Returns the player to its idle state and clears prepared, so a later setSource can prepare
     * again.
     */
    public void resetPlayer() {
        if (mediaPlayer != null) {
            prepared = false;
            mediaPlayer.reset();
            prepared = false;
        }
    }

    public void seekToPosition(int position) {
        if (mediaPlayer != null) mediaPlayer.seekTo(position);
    }

    /**
     * The listener hears visible before the lock check, even when nothing is shown. The controls
     * fade in at rest, and the toolbar follows when enabled.
     */
    public void showControls() {
        callback.onControlsVisibilityChanged(VideoPlayer.this, true);
        if (controlsLocked) return;
        if (areControlsVisible()) return;
        if (seekBar != null) {
            seekBar.setEnabled(true);
            showControlLayout();
            controlsView.animate().cancel();
            controlsView.setAlpha(0f);
            controlsView.setVisibility(VISIBLE);
            controlsView.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setListener(null)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
            final View subsBox = (View) captionsView.getParent();
            subsBox.animate().cancel();
            subsBox.setTranslationY(controlsView.getHeight());
            subsBox.animate().translationY(0f).setInterpolator(new DecelerateInterpolator()).start();
            if (showBottomProgress) {
                bottomProgress.animate().cancel();
                bottomProgress.setAlpha(1f);
                bottomProgress.animate().alpha(0f).start();
            }
            if (showToolbar) {
                toolbarContainer.setBackgroundResource(R.drawable.topbar_background);
                toolbarContainer.animate().cancel();
                toolbarContainer.setAlpha(0f);
                toolbarContainer.setVisibility(VISIBLE);
                toolbarContainer.animate()
                        .alpha(1f)
                        .setListener(null)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            }
        }
    }

    /**
     * Next and previous appear only when enabled and not hidden by hideNextButton or
     * hidePrevButton.
     */
    public void showActionIcons(){
        playPauseButton.setVisibility(VISIBLE);
        if (showNextButton) {
            if (!nextHidden)
                nextButton.setVisibility(VISIBLE);
            if (!prevHidden)
                prevButton.setVisibility(VISIBLE);
        }
    }

    public void showControlLayout() {
        showActionIcons();
        // Landscape shows the side groups and switch, portrait only the portrait view, from the
        // last fit.
        if (landscapeLayout) {
            linearLayout.setVisibility(VISIBLE);
            screenRotLayout.setVisibility(VISIBLE);
            switchLayout.setVisibility(VISIBLE);
            portraitView.setVisibility(GONE);
        } else {
            portraitView.setVisibility(VISIBLE);
            linearLayout.setVisibility(GONE);
            screenRotLayout.setVisibility(GONE);
            switchLayout.setVisibility(GONE);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Needs bottomProgress, so it only works after onFinishInflate.
     */
    public void setBottomProgressBarVisibility(boolean visible) {
        this.showBottomProgress = visible;
        bottomProgress.setVisibility(showBottomProgress ? VISIBLE : GONE);
    }

    public void setCallback(VideoPlayerListener callback) {
        this.callback = callback;
    }

    public void setCaptionLoadListener(CaptionsView.CaptionsLoadListener loadListener) {
        this.captionsView.setCaptionsViewLoadListener(loadListener);
    }

    public void setHideControlsDuration(int duration) {
        this.hideControlsDelay = duration;
    }

    public void setHideControlsOnPlay(boolean hide) {
        this.hideControlsOnPlay = hide;
    }

    public void setInitialPosition(int initialPosition) {
        this.initialPosition = initialPosition;
    }

    /**
     * Styles 0 to 10 pick a spinner drawable; other values get the same class as style 6.
     */
    public void setLoadingStyle(int style) {
        f progressDrawable;
        switch (style) {
            case 0:
                progressDrawable = new d_2();
                break;
            case 1:
                progressDrawable = new l();
                break;
            case 2:
                progressDrawable = new o();
                break;
            case 3:
                progressDrawable = new n();
                break;
            case 4:
                progressDrawable = new i();
                break;
            case 5:
                progressDrawable = new com.github.ybq.android.spinkit.h.a();
                break;
            case 6:
                progressDrawable = new m();
                break;
            case 7:
                progressDrawable = new com.github.ybq.android.spinkit.h.b_2();
                break;
            case 8:
                progressDrawable = new com.github.ybq.android.spinkit.h.c_2();
                break;
            case 9:
                progressDrawable = new e();
                break;
            case 10:
                progressDrawable = new k();
                break;
            default:
                progressDrawable = new m();
                break;
        }
        loadingView.setIndeterminateDrawable(progressDrawable);
    }

    public void setLoop(boolean loop) {
        loopPlayback = loop;
    }

    public void setProgressCallback(VideoProgressListener progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * Opens at once only when the surface is ready and the player is unprepared; otherwise the
     * surface callback opens it later.
     */
    public void setSource(Uri uri) {
        this.sourceUri = uri;
        if (mediaPlayer != null) openSource();
    }

    /**
     * Changes the label only; the title field keeps its attribute value.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * A new Handler replaces one cleared by releasePlayer, and progressTask starts polling again.
     */
    public void startPlayback() {
        if (mediaPlayer != null) {
            playPauseButton.setImageResource(R.drawable.ic_pause);
            mediaPlayer.start();
            if (handler == null) handler = new Handler();
            handler.post(progressTask);
            callback.onStarted(this);
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                // Errors from stop are swallowed; a stopped MediaPlayer must be prepared again
                // before it can start.
                mediaPlayer.stop();
            } catch (Throwable ignored) {
            }
            if (handler != null) {
                handler.removeCallbacks(hideControlsTask);
                handler.removeCallbacks(progressTask);
                playPauseButton.setImageResource(R.drawable.ic_play);
            }
        }
    }

    /**
     * Puts the two landscape groups at opposite edges and gives each button its mirrored
     * background, then re-places the switch.
     */
    public void swapButtonSides() {
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams screenRotParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        screenRotParams.addRule(RelativeLayout.CENTER_VERTICAL);
        if (alignRight) {
            linearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            screenRotParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            aspectButtonAlt.setBackgroundResource(R.drawable.svg_rightup_background);
            audioButtonAlt.setBackgroundResource(R.drawable.svg_contrl_back_mirrord);
            floatButtonAlt.setBackgroundResource(R.drawable.svg_rightdown_background);
            rotateButtonAlt.setBackgroundResource(R.drawable.svg_leftup_background);
            repeatButtonAlt.setBackgroundResource(R.drawable.svg_control_back);
            nightModeButtonAlt.setBackgroundResource(R.drawable.svg_leftdown_background);
        } else {
            linearParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            screenRotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            aspectButtonAlt.setBackgroundResource(R.drawable.svg_leftup_background);
            audioButtonAlt.setBackgroundResource(R.drawable.svg_control_back);
            floatButtonAlt.setBackgroundResource(R.drawable.svg_leftdown_background);
            rotateButtonAlt.setBackgroundResource(R.drawable.svg_rightup_background);
            repeatButtonAlt.setBackgroundResource(R.drawable.svg_contrl_back_mirrord);
            nightModeButtonAlt.setBackgroundResource(R.drawable.svg_rightdown_background);
        }
        linearLayout.setLayoutParams(linearParams);
        screenRotLayout.setLayoutParams(screenRotParams);
        updateControlLayout();
    }

    /**
     * Showing also restarts the hide timer; locked controls ignore the toggle.
     */
    public void toggleControls() {
        if (!controlsLocked) {
            if (areControlsVisible()) {
                hideControls();
            } else {
                resetHideTimer();
                showControls();
            }
        }
    }

    // TextureView.SurfaceTextureListener
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Surface size feeds the fits and gesture math. A prepared player gets the new surface
        // directly; otherwise loading starts now.
        surfaceWidth = width;
        surfaceHeight = height;
        surfaceReady = true;
        surface = new Surface(surfaceTexture);
        if (prepared) {
            mediaPlayer.setSurface(surface);
        } else {
            openSource();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Clearing surfaceReady keeps openSource from running until a new surface arrives. The
        // Surface is released here, and returning true lets the TextureView release its texture.
        surfaceReady = false;
        if (surface != null) surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Stores the new size and hides the controls. A prepared, paused player gets a muted start
        // and pause, volume back to 1, and the play icon, then the fit is rebuilt for the new
        // size.
        surfaceWidth = width;
        surfaceHeight = height;
        hideControls();
        if (!isMediaPlaying() && prepared) {
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.start();
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.ic_play);
            mediaPlayer.setVolume(1, 1);
        }
        applyVideoTransform(
                width,
                height,
                mediaPlayer.getVideoWidth(),
                mediaPlayer.getVideoHeight()
        );
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * A new video size refits into the stored surface size.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        applyVideoTransform(
                surfaceWidth,
                surfaceHeight,
                width,
                height
        );
    }

    public void setPlayerVolume(float left, float right) {
        // Before prepare this throws instead of passing through; errors from setVolume itself are
        // swallowed.
        if (mediaPlayer == null || !prepared)
            throw new IllegalStateException(
                    "You cannot use setVolume(float, float) until the player is prepared."
            );
        try { mediaPlayer.setVolume(left, right); } catch (Exception ignored) {}
    }
}
