/*
 * The media store provider is registered before the screen is built, so the launcher's first query
 * already sees the folder. The promo server is started on the port taken from promo_service_url,
 * so the app's requests reach it. The finally block stops that server even when a step throws.
 */
package midea.woop.all.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.ListView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.navigation.NavigationView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.MediaStoreStandIn;
import standin.PromoServiceStandIn;

/**
 * The start (README): runs the app on Robolectric, its host here, over the videos under the
 * folder named by -Dvideos, with the promo stand-in answering, and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MediaStoreStandIn mediaStore =
            Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY).get();
        // Without -Dvideos the working directory is used. getAbsoluteFile fixes the path before
        // the provider receives it.
        mediaStore.setFolder(new File(System.getProperty("videos", ".")).getAbsoluteFile());
        // The port comes from the configured service URL, so a change there moves this server with
        // it. A URL without a port yields -1.
        int port = Uri.parse(app.getString(R.string.promo_service_url)).getPort();
        PromoServiceStandIn promo = new PromoServiceStandIn(port, new File("stubs/standin/promo-places.json"));
        try {
            // The launcher is looked up through the manifest's launch intent rather than named
            // here, so the test follows whichever activity the manifest marks.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start, resume and visible. Idling the
            // main looper then lets posted work finish before the views are read.
            Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            // The cast expects the launcher to be an AppCompatActivity with a support action bar;
            // otherwise this line throws.
            System.out.println("== " + launcher.getSimpleName() + ": "
                + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
            Menu drawer = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < drawer.size(); i++) {
                System.out.println("drawer: " + drawer.getItem(i).getTitle());
            }
            ListView folders = screen.findViewById(R.id.folder_list);
            // Each folder row prints its adapter item's toString.
            for (int i = 0; i < folders.getAdapter().getCount(); i++) {
                System.out.println("folder: " + folders.getAdapter().getItem(i));
            }
        } finally {
            promo.stop();
        }
    }
}
