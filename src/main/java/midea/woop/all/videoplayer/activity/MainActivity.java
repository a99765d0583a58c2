package midea.woop.all.videoplayer.activity;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import midea.woop.all.videoplayer.R;
import midea.woop.all.videoplayer.player.VideoPlayer;
import midea.woop.all.videoplayer.player.util.EmptyVideoPlayerListener;
import midea.woop.all.videoplayer.service.DummyNotification;
import midea.woop.all.videoplayer.service.OsmFloatViewService;
import midea.woop.all.videoplayer.util.UriPathResolver;

/**
 * The player screen. It plays the "path" extra (from a folder's grid, at "position" of its
 * "pathList"), else the "FloatVidPath" extra (from the float bubble), else the video that another
 * app asks to view.
 */
public class MainActivity extends AppCompatActivity {

    private VideoPlayer videoPlayer;
    private ArrayList<HashMap<String, String>> pathList;
    private int position;
    private String floatVidPath;
    // While the video floats or only its sound plays, leaving the screen does not pause it
    private boolean floatMode = false, audioOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        videoPlayer = findViewById(R.id.video_player);

        String path = getIntent().getStringExtra("path");
        position = getIntent().getIntExtra("position", 0);
        // Unchecked cast: the extra must be a list of rows holding a "path" key. It is null when
        // the screen is not opened from a folder.
        pathList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("pathList");
        floatVidPath = getIntent().getStringExtra("FloatVidPath");
        // Precedence: the folder's path first, then the float bubble's, then a viewed uri.
        if (path == null) {
            path = floatVidPath;
        }
        if (path == null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            // Document uris can only be read from API 19, so older devices get the plain content
            // or file lookup.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                path = UriPathResolver.getPathLegacy(getApplicationContext(), uri);
            } else {
                path = UriPathResolver.getPath(getApplicationContext(), uri);
            }
            // Last resort: the uri's own path, which for a content uri need not name a real file.
            if (path == null) {
                path = uri.getPath();
            }
        }

        videoPlayer.setCallback(new PlayerListener());
        videoPlayer.attachWindow(getWindow());
        videoPlayer.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Next and previous appear only for a list of two or more. At either end, the button that
        // would step out of the list is hidden.
        if (pathList != null && pathList.size() > 1) {
            videoPlayer.setShowNextButton(true);
            if (position == 0) {
                videoPlayer.hidePrevButton();
            }
            if (position == pathList.size() - 1) {
                videoPlayer.hideNextButton();
            }
        }
        play(path);
        // Paired with the mainstopforeground that onDestroy sends.
        tellService(DummyNotification.class, "action.mainstartforeground");
    }

    private void play(String path) {
        // Every source is opened as a local file, so path must be a file system path.
        videoPlayer.setSource(Uri.fromFile(new File(path)));
        videoPlayer.setTitle(new File(path).getName());
    }

    private void playAt(int newPosition) {
        position = newPosition;
        // The player is reset before the next source is set on it.
        videoPlayer.resetPlayer();
        play(pathList.get(position).get("path"));
    }

    private void tellService(Class<?> service, String action) {
        Intent intent = new Intent(this, service);
        intent.setAction(action);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen ends the sound only mode
        audioOnly = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!floatMode && !audioOnly) {
            videoPlayer.pausePlayback();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // Taken from the system's report, so closing the window also clears floatMode.
        floatMode = isInPictureInPictureMode;
        tellService(DummyNotification.class,
            isInPictureInPictureMode ? "action.floatstartforeground" : "action.floatstopforeground");
        // The float's stop ends DummyNotification; the player still runs, so it says so again
        if (!isInPictureInPictureMode) {
            // Sent after the float stop, so the main state is the one left standing.
            tellService(DummyNotification.class, "action.mainstartforeground");
        }
    }

    @Override
    protected void onDestroy() {
        // Sent before super.onDestroy, while the activity can still start services.
        tellService(DummyNotification.class, "action.mainstopforeground");
        // Opened from the float bubble, which hid itself: it shows again
        if (floatVidPath != null) {
            tellService(OsmFloatViewService.class, "action.osmfloatvissible");
        }
        super.onDestroy();
    }

    /**
     * What the player's buttons ask for.
     */
    private class PlayerListener extends EmptyVideoPlayerListener {

        @Override
        public void onNext(VideoPlayer player) {
            // The Next button is hidden at the last item, so this never steps past the list's end.
            playAt(position + 1);
            if (position == pathList.size() - 1) {
                player.hideNextButton();
            }
        }

        @Override
        public void onPrevious(VideoPlayer player) {
            // The Previous button is hidden at index 0, so this never goes below the start.
            playAt(position - 1);
            if (position == 0) {
                player.hidePrevButton();
            }
        }

        // Keep the screen as it is turned now, or let the sensor turn it
        @Override
        public void onRotationLockChanged(VideoPlayer player, boolean locked) {
            setRequestedOrientation(locked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // The video goes on in a picture-in-picture window
        @Override
        public void onFloatChanged(VideoPlayer player, boolean floating) {
            // Picture-in-picture exists only from API 26; on older devices the request does
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Set before entering, so the onPause that entering brings leaves playback
                // running.
                floatMode = true;
                enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
            }
        }

        // The sound goes on with the screen sent to the back
        @Override
        public void onAudioOnlyChanged(VideoPlayer player, boolean enabled) {
            // Set before moving to the back, so the onPause that follows keeps the sound going.
            // onResume clears it.
            audioOnly = true;
            moveTaskToBack(true);
        }

        @Override
        public void onError(VideoPlayer player, Exception error) {
            Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            // Any player error shows its message and closes the screen.
            finish();
        }
    }
}
