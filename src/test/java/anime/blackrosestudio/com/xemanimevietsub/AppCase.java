package anime.blackrosestudio.com.xemanimevietsub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Library;

import com.firebase.client.Firebase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import site.AnimeSite;

/** Shared set-up: the site's stand-in on a local port, and the app's static state cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected static AnimeSite site;
    protected static final String SERVER = "https://YOUR_FIREBASE_APP.firebaseio.com/Server";

    @Before
    public void setUpApp() throws Exception {
        if (site == null)
            site = AnimeSite.start();
        new Firebase(SERVER).setValue(null);
        Datas.error = false;
        Datas.fragmentTaiVe = null;
        Datas.fragmentYeuThich = null;
        Datas.filedownloads.clear();
        Datas.namedownloads.clear();
        Datas.IDDownloads.clear();
        Datas.checkdeletedownload.clear();
        new Library().Delete_dir(Datas.dirDownload.getPath(), false);
        new Library().Delete_dir(Datas.dirimagedownload.getPath(), false);
    }

    /** Runs the main looper, its clock 10 ms a step as on a device, until the condition holds. */
    protected static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Starts the activity that the given one asked for. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName()))
            fail("expected " + type.getSimpleName() + " to start, got " + next);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Every text shown under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> result = new ArrayList<String>();
        if (view instanceof TextView)
            result.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return result;
    }
}
