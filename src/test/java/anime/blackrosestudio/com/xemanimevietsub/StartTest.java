/*
 * Checks where the banner screen leads. With nothing stored it reaches MainActivity with its three
 * pages and sets shared Datas fields; with no network it starts MainActivity at once; with a
 * record written through Firebase it shows the dialog that record calls for. record builds that
 * map and bannerWith stores it before the banner is launched. The dialog cases run in sequence
 * within one test, so ShadowAlertDialog is reset where a dialog left from an earlier case could be
 * taken for a new one.
 */
package anime.blackrosestudio.com.xemanimevietsub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;

import com.firebase.client.Firebase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class StartTest extends AppCase {
    @Test
    public void startsMainActivityWithItsPagesWhenNothingIsStored() {
        banner banner = Robolectric.buildActivity(banner.class).setup().get();
        idleUntil(() -> shadowOf(banner).peekNextStartedActivity() != null);
        MainActivity main = follow(banner, MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
        // The three pages appear in this order; titles are compared as strings because
        // getPageTitle returns a CharSequence.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Trang chủ", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Yêu thích", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("Tải về", pager.getAdapter().getPageTitle(2).toString());
        // MainActivity publishes its drawer list and itself in static Datas fields, and both
        // fragments must already have built their views.
        assertSame(main.findViewById(R.id.id_list_the_loai), Datas.listView);
        assertSame(main, Datas.context);
        assertNotNull(Datas.fragmentYeuThich.getView());
        assertNotNull(Datas.fragmentTaiVe.getView());
        // The toolbar item opens a page by URL, which the started intent carries as its data
        // string.
        shadowOf(main).clickMenuItem(R.id.id_facebook_tb);
        assertEquals("https://www.facebook.com/example-page/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void startsMainActivityAtOnceWithoutNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the banner has MainActivity queued when setup returns, so this
        // test needs no idling.
        shadowOf(cm).setActiveNetworkInfo(null);
        banner banner = Robolectric.buildActivity(banner.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The arguments fill the record's flags and numbers: phienban and phienbancu the two versions,
     * nhacnho batnhacnhopbcu, tinhtrang the state and thongbao batthongbao. The message texts are
     * fixed so that each dialog can be told apart by its text.
     */
    private static Map<String, Object> record(int phienban, int phienbancu, boolean nhacnho, boolean tinhtrang, boolean thongbao) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("baotri", "Đang bảo trì.");
        m.put("link", "anime.app");
        m.put("phienban", phienban);
        m.put("phienbancu", phienbancu);
        m.put("taibangchplay", true);
        m.put("thongbao", "Thông báo mới.");
        m.put("thongbaopbcu", "Phiên bản này đã cũ.");
        m.put("tinhtrang", tinhtrang);
        m.put("batthongbao", thongbao);
        m.put("nhacnhopbcu", "Đã có phiên bản mới.");
        m.put("batnhacnhopbcu", nhacnho);
        m.put("post", "idvpt=1");
        return m;
    }

    /** Starts banner with the record stored and returns the dialog it shows, or null. */
    private static banner bannerWith(Map<String, Object> record) {
        // The record is written first so that it is already in place when the banner starts.
        new Firebase(SERVER).setValue(record);
        banner banner = Robolectric.buildActivity(banner.class).setup().get();
        // Lets the banner read the record and show its dialog or start its activity before the
        // caller inspects the result.
        idleUntil(() -> true);
        return banner;
    }

    private static String message(AlertDialog dialog) {
        // Each of these dialogs puts the record's message in the id_help_error TextView of its own
        // view.
        return ((TextView) dialog.findViewById(R.id.id_help_error)).getText().toString();
    }

    @Test
    public void serverRecordDecidesTheDialog() {
        // A newer version that the old one may not skip: only Yes, which opens the store.
        banner banner = bannerWith(record(12, 12, true, true, true));
        // Versions 12 and 12 bring the old-version text, even though the reminder and notice flags
        // are also on.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Phiên bản này đã cũ.", message(dialog));
        // A hidden No button is what leaves the user no way to skip this dialog.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        Intent store = shadowOf(banner).getNextStartedActivity();
        assertEquals("market://details?id=anime.app", store.getDataString());
        // Only the store intent was started; MainActivity must not follow it.
        assertNull(shadowOf(banner).getNextStartedActivity());

        // An optional reminder: No opens the app.
        banner = bannerWith(record(12, 11, true, true, false));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Đã có phiên bản mới.", message(dialog));
        // Here the negative button leads into the app rather than to the store.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> true);
        assertEquals(MainActivity.class.getName(), shadowOf(banner).getNextStartedActivity().getComponent().getClassName());

        // Maintenance comes before the notice; its Yes ends the process, so it is not pressed.
        ShadowAlertDialog.reset();
        // With tinhtrang false the maintenance text appears, even though batthongbao is on.
        banner = bannerWith(record(12, 11, false, false, true));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Đang bảo trì.", message(dialog));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Nothing is started while maintenance is shown.
        assertNull(shadowOf(banner).getNextStartedActivity());

        // A notice: Yes opens the app.
        banner = bannerWith(record(11, 11, false, true, true));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With equal versions 11 and 11 and batthongbao on, the notice text is shown.
        assertEquals("Thông báo mới.", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        assertEquals(MainActivity.class.getName(), shadowOf(banner).getNextStartedActivity().getComponent().getClassName());

        // Nothing to say: the app opens at once.
        ShadowAlertDialog.reset();
        // With equal versions and batthongbao off there is nothing to show, even with the reminder
        // flag on.
        banner = bannerWith(record(11, 11, true, true, false));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
        // On this path the record's post field ends up in Datas.post.
        assertEquals("idvpt=1", Datas.post);
    }
}
