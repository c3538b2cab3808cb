/*
 * Starts the app under Robolectric against a local BackendServer and an in-memory key store, then
 * inspects the launcher screen. The server is started and HttpClient pointed at it before
 * StartupActivity is built, and an android_id is set in secure settings. Once the main looper is
 * idle, every visible text is printed and the decor view is rendered into a 1080x1920 PNG. The
 * server is stopped in finally, even when rendering or writing fails.
 */
package app.activation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.security.keystore.InMemoryAndroidKeyStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fsecure.key.internal.http.BackendServer;
import com.fsecure.key.internal.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README): starts the app on its host stand-in as Android does, prints the
 * texts of the first screen and saves a picture of it as target/start-screen.png.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        // This must run before the activity is built, so requests made at start go to the local
        // server.
        HttpClient.setBaseUrl(backend.url());
        InMemoryAndroidKeyStore.install();
        // The host's part: a real device always has an android_id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "a1b2c3");
        try {
            // Robolectric has created MainApplication from the manifest; now the launcher activity.
            StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
            // Runs the work posted to the main looper during setup, so the texts and picture show
            // the settled screen.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("First screen: " + activity.getClass().getSimpleName());
            printTexts(root);
            // The view is laid out by hand at exactly the bitmap's size, so draw has real bounds
            // to paint into.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target/start-screen.png");
            // The stream closes even if compress fails; FileOutputStream throws if the target
            // directory does not exist.
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    /**
     * Walks the tree depth first and prints non-empty TextView texts indented two spaces. A view
     * that is not VISIBLE is skipped with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
