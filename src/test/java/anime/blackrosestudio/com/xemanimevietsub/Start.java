/*
 * Launches the banner screen, waits until it queues MainActivity, then waits for the home lists
 * before it prints the pager titles and the drawer's genre texts. Each screen's decor view is
 * printed as text and drawn into a bitmap that is saved as a PNG named after the screen.
 */
package anime.blackrosestudio.com.xemanimevietsub;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as its launcher does, against the site's stand-in: banner, then MainActivity once
 * its home lists are in. Prints what each screen shows and saves them as PNGs under target/.
 * Run with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppCase {
    @Test
    public void start() throws IOException {
        banner banner = Robolectric.buildActivity(banner.class).setup().get();
        show("banner", banner.getWindow().getDecorView());
        // The banner hands over only by starting its next activity, so follow can pick that
        // activity up only after this wait.
        idleUntil(() -> shadowOf(banner).peekNextStartedActivity() != null);
        MainActivity main = follow(banner, MainActivity.class);
        // Waiting for ten rows in this list and for coversIn keeps the screenshot from catching a
        // half-filled screen.
        idleUntil(() -> items(main, R.id.id_hlistview_list_anime_yeu_thich).getChildCount() == 10 && coversIn());
        // A further idle pass lets work posted by that last load finish before anything is read or
        // drawn.
        idleUntil(() -> true);
        ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            System.out.println("Page: " + pager.getAdapter().getPageTitle(i));
        System.out.println("Drawer (genres): " + texts(main.findViewById(R.id.id_list_the_loai)));
        show("MainActivity", main.getWindow().getDecorView());
    }

    private static void show(String name, View decor) throws IOException {
        System.out.println("== " + name + " shows: " + texts(decor));
        // The bitmap takes the size of the laid-out decor view; NATIVE graphics mode gives it real
        // pixels to draw into.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Each run overwrites the file, and target/ must already exist or FileOutputStream throws.
        File png = new File("target/screenshot-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
