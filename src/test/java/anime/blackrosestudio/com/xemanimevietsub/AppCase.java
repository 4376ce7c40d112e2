package anime.blackrosestudio.com.xemanimevietsub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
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

import java.io.File;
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

    /** Starts the home screen and waits for its three lists and their 30 covers. */
    protected static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> items(main, R.id.id_hlistview_list_anime_yeu_thich).getChildCount() == 10 && coversIn());
        idleUntil(() -> true);
        return main;
    }

    /** Whether the home page's 30 covers are saved. */
    protected static boolean coversIn() {
        for (String list : new String[]{"anime hay nhat", "anime xem nhieu", "anime yeu thich"})
            for (int i = 0; i < 10; i++)
                if (!new File(Environment.getExternalStorageDirectory(), "AnimeVietsubData/load/" + list + "/hinh" + i).exists())
                    return false;
        return true;
    }

    /** The item views of a horizontal list. */
    protected static ViewGroup items(Activity root, int id) {
        return (ViewGroup) ((ViewGroup) root.findViewById(id)).getChildAt(0);
    }

    /** Taps the named anime in one of the home screen's lists and returns its loaded detail screen. */
    protected static gioi_thieu_anime detail(MainActivity main, int list, String name) {
        ViewGroup items = items(main, list);
        for (int i = 0; i < items.getChildCount(); i++)
            if (((TextView) items.getChildAt(i).findViewById(R.id.id_name)).getText().toString().equals(name)) {
                items.getChildAt(i).performClick();
                return details(main);
            }
        throw new AssertionError(name + " is not on the home page");
    }

    /** Follows to the detail screen the given one asked for, once it is loaded. */
    protected static gioi_thieu_anime details(Activity from) {
        gioi_thieu_anime detail = follow(from, gioi_thieu_anime.class);
        idleUntil(() -> ((TextView) detail.findViewById(R.id.id_so_tap)).length() > 0);
        return detail;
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
