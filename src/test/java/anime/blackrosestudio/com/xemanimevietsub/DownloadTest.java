/*
 * Robolectric tests of downloading and managing episodes offline. Episodes are started from the
 * quality dialog of the episode list, which leads to Downloads and DownloadManager. The tests
 * check the Tải về page grid and its delete selection, the offline episode list with its states,
 * playing and deleting, and auto-refresh. Robolectric's DownloadManager shadow is driven by hand:
 * progress() creates the destination file and sets its byte counts, and complete() writes the file
 * and sends the completion broadcast, as the system service would. State the app keeps in Datas is
 * cleared before each test, both here and in AppCase.
 */
package anime.blackrosestudio.com.xemanimevietsub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import anime.blackrosestudio.com.xemanimevietsub.Adapters.custom_list_offline;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Wide enough for the Tải về page to show all its cells at once.
@Config(qualifiers = "w800dp-h1000dp")
public class DownloadTest extends AppCase {
    /**
     * KIEM_SI_DIR is the name the app gives KIEM_SI's folder and files on disk. The two other
     * anime keep their names unchanged on disk.
     */
    private static final String KIEM_SI = "Kiếm Sĩ: Hành Trình", KIEM_SI_DIR = "Kiếm Sĩ0x01 Hành Trình";
    private static final String BAU_TROI = "Bầu Trời Xanh Thẳm", BIEN_SAU = "Biển Sâu Tĩnh Lặng";

    @Before
    public void startEmpty() {
        // Clears the delete state the Tải về page keeps in Datas, which AppCase does not clear.
        Datas.filedeletes.clear();
        Datas.count = 0;
    }

    @Test
    public void downloadControlDownloadsTheEpisodeAndRenamesItWhenDone() throws IOException {
        MainActivity main = home();
        gioi_thieu_tap episodes = episodes(main, BAU_TROI);
        // Quality row 1 of episode 01 is the one with a working link. Until completion the cell
        // counts 0 episodes, because the file is still a .tmp.
        long id = download(episodes, 0, "tập 01", 1);
        DownloadManager.Request request = shadowOf(dm()).getRequest(id);
        assertEquals("http://m.animevn.biz/video/bau-troi-xanh-tham/1-1-640x360-SD.mp4", shadowOf(request).getUri().toString());
        File folder = new File(Datas.dirDownload, BAU_TROI);
        assertEquals(new File(folder, " " + BAU_TROI + " tập 01.tmp").getPath(), shadowOf(request).getDestination().getPath());
        assertTrue(new File(Datas.dirimagedownload, BAU_TROI).exists());
        assertEquals(Arrays.asList(BAU_TROI + " Đã tải 0 tập"), cells());

        complete(id, DownloadManager.STATUS_SUCCESSFUL);
        // After a successful completion only the .mp4 is left, and the count goes up to 1.
        assertEquals(Arrays.asList(" " + BAU_TROI + " tập 01.mp4"), Arrays.asList(folder.list()));
        assertEquals(Arrays.asList(BAU_TROI + " Đã tải 1 tập"), cells());

        // The other server's link is broken: a toast, and nothing is downloaded.
        assertEquals(-1, download(episodes, 1, "tập 02", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("không có dữ liệu cho tập này"));
    }

    @Test
    public void failedDownloadStaysTmpAndNoLongerHoldsItsAnime() throws IOException {
        MainActivity main = home();
        // Once the broadcast reports failure, the .tmp file is not renamed, and the anime drops
        // out of the downloading lists.
        long id = download(episodes(main, KIEM_SI), 0, "tập 01", 0);
        complete(id, DownloadManager.STATUS_FAILED);
        File folder = new File(Datas.dirDownload, KIEM_SI_DIR);
        assertEquals(Arrays.asList(" " + KIEM_SI_DIR + " tập 01.tmp"), Arrays.asList(folder.list()));
        assertEquals(Arrays.asList(KIEM_SI + " Đã tải 0 tập"), cells());
        // No longer downloading, so it can be deleted.
        tick(cell(KIEM_SI), R.id.id_check_delete_img);
        Datas.fragmentTaiVe.button.performClick();
        yes();
        assertEquals("Xóa thành công 1 anime.", ShadowToast.getTextOfLatestToast());
        assertFalse(folder.exists());
    }

    @Test
    public void taiVePageListsSelectsAndDeletesAllButADownloadingAnime() throws IOException {
        // Two anime are already on disk. Only KIEM_SI has a cover file, a small JPEG saved under
        // its folder name.
        episode(KIEM_SI_DIR, " " + KIEM_SI_DIR + " tập 01.mp4");
        episode(KIEM_SI_DIR, " " + KIEM_SI_DIR + " tập 02.mp4");
        Datas.dirimagedownload.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(Datas.dirimagedownload, KIEM_SI_DIR))) {
            Bitmap.createBitmap(10, 14, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        episode(BAU_TROI, " " + BAU_TROI + " tập 01.mp4");
        // Still downloading; the site has no cover for it.
        MainActivity main = home();
        // BIEN_SAU is still downloading when the page is read.
        download(episodes(main, BIEN_SAU), 0, "tập 01", 0);

        // Cell order is not asserted, so both sides are sorted before comparing.
        assertEquals(sorted(Arrays.asList(BIEN_SAU + " Đã tải 0 tập", BAU_TROI + " Đã tải 1 tập", KIEM_SI + " Đã tải 2 tập")), sorted(cells()));
        assertEquals(R.drawable.nophoto, image(cell(BAU_TROI), R.id.id_img));
        // -1 means the image was made from the saved cover file, not from a drawable resource.
        assertEquals(-1, image(cell(KIEM_SI), R.id.id_img));

        assertNull(bar());
        // Ticking and unticking a view that is then reused leaves nothing selected, so the bar
        // stays hidden.
        reuse(Datas.fragmentTaiVe.gridView, R.id.id_check_delete_img);
        assertNull(bar());
        tick(cell(KIEM_SI), R.id.id_check_delete_img);
        tick(cell(BAU_TROI), R.id.id_check_delete_img);
        tick(cell(BIEN_SAU), R.id.id_check_delete_img);
        assertEquals("3 anime đang được chọn.", bar());
        tick(cell(BAU_TROI), R.id.id_check_delete_img);
        assertEquals("2 anime đang được chọn.", bar());

        Datas.fragmentTaiVe.button.performClick();
        yes();
        // An anime that is still downloading is refused with its own toast, and only the other
        // ticked anime is deleted.
        assertTrue(ShadowToast.showedToast("Không thể xóa \"" + BIEN_SAU + "\" vì đang trong quá trình tải về."));
        assertTrue(ShadowToast.showedToast("Xóa thành công 1 anime."));
        assertFalse(new File(Datas.dirDownload, KIEM_SI_DIR).exists());
        assertEquals(sorted(Arrays.asList(BIEN_SAU + " Đã tải 0 tập", BAU_TROI + " Đã tải 1 tập")), sorted(cells()));
        assertNull(bar());
    }

    @Test
    public void noDataLineShowsWhenNoAnimeFolderIsLeft() throws IOException {
        // Building the activity is enough here: with an empty download folder, the page shows its
        // no-data line.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.VISIBLE, Datas.fragmentTaiVe.textView.getVisibility());

        // A plain file beside the anime's folder is no anime.
        episode("", "ghi chú.txt");
        episode(BIEN_SAU, " " + BIEN_SAU + " tập 01.mp4");
        // A new activity reads the folder again and now finds one anime.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(View.GONE, Datas.fragmentTaiVe.textView.getVisibility());
        tick(cell(BIEN_SAU), R.id.id_check_delete_img);
        Datas.fragmentTaiVe.button.performClick();
        yes();
        assertEquals("Xóa thành công 1 anime.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, Datas.fragmentTaiVe.textView.getVisibility());
        assertEquals(Arrays.asList(), cells());
    }

    @Test
    public void offlineListShowsEachStatePlaysDoneRowsAndDeletesEpisodes() throws IOException {
        MainActivity main = home();
        gioi_thieu_tap episodes = episodes(main, KIEM_SI);
        // Three downloads of one anime get ids in request order. They end up finished, failed and
        // running at 25 of 100 bytes.
        long done = download(episodes, 0, "tập 01", 0), failed = download(episodes, 0, "tập 02", 0), running = download(episodes, 0, "tập 03", 0);
        complete(done, DownloadManager.STATUS_SUCCESSFUL);
        complete(failed, DownloadManager.STATUS_FAILED);
        progress(running, 25, 100);
        xem_tap_offline offline = offline(main, KIEM_SI);
        String ep = " " + KIEM_SI + " tập 0";
        // Each row is its name, the resource name of its state icon and its status text. Only the
        // running row shows a percentage.
        assertEquals(Arrays.asList(ep + "1|done|", ep + "2|error|", ep + "3|dloading|25%"), rows(offline));

        row(offline, 1).performClick();
        assertEquals("Tập này lỗi vì bị ngưng tải về.", ShadowToast.getTextOfLatestToast());
        row(offline, 2).performClick();
        assertEquals("Tập này không thể mởi vì đang tải về.", ShadowToast.getTextOfLatestToast());
        // Neither the failed row nor the running row starts a screen; each only shows a toast.
        assertNull(shadowOf(offline).peekNextStartedActivity());
        File mp4 = new File(new File(Datas.dirDownload, KIEM_SI_DIR), " " + KIEM_SI_DIR + " tập 01.mp4");
        row(offline, 0).performClick();
        Intent play = shadowOf(offline).getNextStartedActivity();
        assertEquals(xem_anime.class.getName(), play.getComponent().getClassName());
        // The finished row is played from its file path, with no link.
        assertEquals(mp4.getPath(), play.getStringExtra("path"));
        assertNull(play.getStringExtra("link"));
        settings().edit().putBoolean("chooser", true).commit();
        row(offline, 0).performClick();
        Intent chooser = shadowOf(offline).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file", view.getData().getScheme());
        assertEquals(mp4.getPath(), view.getData().getPath());
        assertEquals("video/*", view.getType());

        // The selection bar stays hidden after the reuse check, since its tick was undone.
        reuse(offline.listview, R.id.id_check_delete);
        assertEquals(View.GONE, offline.relativeLayout.getVisibility());
        tick(row(offline, 1), R.id.id_check_delete);
        tick(row(offline, 2), R.id.id_check_delete);
        assertEquals("2 tập đang được chọn.", offline.textView.getText().toString());
        assertEquals(View.VISIBLE, offline.relativeLayout.getVisibility());
        offline.button.performClick();
        yes();
        assertEquals("Xóa thành công 2 tập.", ShadowToast.getTextOfLatestToast());
        // Deleting removes the failed and the running episode and leaves only the finished one.
        assertEquals(Arrays.asList(ep + "1|done|"), rows(offline));
        assertEquals(View.GONE, offline.relativeLayout.getVisibility());
        // The deleted download finishes anyway: it is not put in place.
        complete(running, DownloadManager.STATUS_SUCCESSFUL);
        // complete() writes the .tmp file again, and because the episode was marked deleted,
        // Downloads does not rename it to .mp4.
        assertEquals(Arrays.asList(mp4.getName(), " " + KIEM_SI_DIR + " tập 03.tmp"), sorted(Arrays.asList(mp4.getParentFile().list())));
        shadowOf(offline).clickMenuItem(android.R.id.home);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void autoRefreshRedrawsProgressEvenAfterADeleteUntilTheScreenIsLeft() throws IOException {
        // The "auto" setting makes the offline list redraw progress by itself, with no tap.
        settings().edit().putBoolean("auto", true).commit();
        MainActivity main = home();
        gioi_thieu_tap episodes = episodes(main, KIEM_SI);
        long first = download(episodes, 0, "tập 01", 0), second = download(episodes, 0, "tập 02", 0);
        progress(first, 25, 100);
        progress(second, 10, 100);
        xem_tap_offline offline = offline(main, KIEM_SI);
        String ep = " " + KIEM_SI + " tập 0";
        assertEquals(Arrays.asList(ep + "1|dloading|25%", ep + "2|dloading|10%"), rows(offline));
        progress(first, 50, 100);
        // The row changes from 25% to 50% with no user action.
        idleUntil(() -> rows(offline).equals(Arrays.asList(ep + "1|dloading|50%", ep + "2|dloading|10%")));

        tick(row(offline, 1), R.id.id_check_delete);
        offline.button.performClick();
        yes();
        progress(first, 75, 100);
        // After episode 02 is deleted, the refresh goes on and redraws the row that is left.
        idleUntil(() -> rows(offline).equals(Arrays.asList(ep + "1|dloading|75%")));

        offline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        offline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(offline.isFinishing());
        // Once the screen finishes, no thread is running custom_list_offline's ReloadThis code.
        idleUntil(() -> !refreshing());
    }

    // The app's screens, as a user reaches them.

    private static gioi_thieu_tap episodes(MainActivity main, String anime) {
        // Reaches the anime through the most-viewed home list, then its episode list. The wait
        // ends when the list's adapter is set.
        gioi_thieu_anime info = detail(main, R.id.id_hlistview_list_anime, anime);
        info.findViewById(R.id.id_xem_anime).performClick();
        gioi_thieu_tap episodes = follow(info, gioi_thieu_tap.class);
        ExpandableListView list = (ExpandableListView) episodes.findViewById(R.id.id_listview_danh_Sach_nhom);
        idleUntil(() -> list.getExpandableListAdapter() != null);
        return episodes;
    }

    /** Expands the group, taps the episode, then the download control of a quality row; returns the new download's id, or -1. */
    private static long download(gioi_thieu_tap episodes, int group, String episode, int quality) {
        ExpandableListView list = (ExpandableListView) episodes.findViewById(R.id.id_listview_danh_Sach_nhom);
        // All groups are collapsed first, so the rows searched belong only to the requested group.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
            list.collapseGroup(g);
        list.expandGroup(group);
        // A one-cell array lets the lambda store the row it found.
        View[] child = new View[1];
        idleUntil(() -> (child[0] = find(list, episode)) != null);
        // Keeping the dialog shown before the tap lets the wait spot the new quality dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        child[0].performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView qualities = (ListView) dialog.findViewById(R.id.id_list_chat_luong);
        idleUntil(() -> qualities.getChildCount() > quality);
        // The request count before the tap is also the id of the next request. For example, with
        // two downloads already made, count is 2 and the new download's id is 2.
        int count = shadowOf(dm()).getRequestCount();
        qualities.getChildAt(quality).findViewById(R.id.id_download).performClick();
        dialog.dismiss();
        idleUntil(() -> true);
        // The shadow hands out ids 0, 1, 2, ... in order.
        return shadowOf(dm()).getRequestCount() > count ? count : -1;
    }

    private static View find(ViewGroup list, String ending) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only episode rows contain this layout, so group rows return null and are skipped.
            View row = list.getChildAt(i).findViewById(R.id.layout_cutom_danh_sach);
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.id_custom_text_nhom);
            if (row != null && text.getText().toString().endsWith(ending))
                return row;
        }
        return null;
    }

    /**
     * Tapping the anime's cell on the Tải về page opens its offline episode list.
     */
    private static xem_tap_offline offline(MainActivity main, String anime) {
        cell(anime).performClick();
        xem_tap_offline offline = follow(main, xem_tap_offline.class);
        idleUntil(() -> true);
        return offline;
    }

    private static View cell(String anime) {
        ViewGroup grid = Datas.fragmentTaiVe.gridView;
        idleUntil(() -> true);
        // Matches the whole name text; an anime with no cell fails the test.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (text(grid.getChildAt(i), R.id.id_name).equals(anime))
                return grid.getChildAt(i);
        throw new AssertionError(anime + " not on the Tải về page");
    }

    /** Each cell of the Tải về page as its name and episode count. */
    private static List<String> cells() {
        ViewGroup grid = Datas.fragmentTaiVe.gridView;
        idleUntil(() -> true);
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++)
            result.add(text(grid.getChildAt(i), R.id.id_name) + text(grid.getChildAt(i), R.id.id_so_tap).replaceAll(" +$", ""));
        return result;
    }

    /** The selection bar of the Tải về page: hidden, or showing its count. */
    private static String bar() {
        // Returns null while the bar is hidden, so an empty selection can be asserted with
        // assertNull.
        return Datas.fragmentTaiVe.relativeLayout.getVisibility() == View.VISIBLE ? Datas.fragmentTaiVe.count.getText().toString() : null;
    }

    /** The drawable resource an image shows, or -1 for one made from a file. */
    private static int image(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View row(xem_tap_offline offline, int position) {
        // Waits until the list has laid out the row at that position.
        idleUntil(() -> offline.listview.getChildCount() > position);
        return offline.listview.getChildAt(position);
    }

    /** Each row of the episode list as its name, state icon and status text. */
    private static List<String> rows(xem_tap_offline offline) {
        idleUntil(() -> true);
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < offline.listview.getChildCount(); i++) {
            View row = offline.listview.getChildAt(i);
            int icon = image(row, R.id.id_status_download);
            // The icon's resource entry name, such as done, error or dloading, names the row's
            // state.
            result.add(text(row, R.id.id_ten_download) + "|" + offline.getResources().getResourceEntryName(icon) + "|" + text(row, R.id.id_status));
        }
        return result;
    }

    private static void tick(View item, int checkbox) {
        ((CheckBox) item.findViewById(checkbox)).performClick();
    }

    /** Ticks item 0 in a view of its own, reuses that view for item 1, which shows no tick, then unticks item 0 again. */
    private static void reuse(AbsListView list, int checkbox) {
        // Builds item 0 from a null convertView, then passes that same view back for item 1.
        // Ticking item 0 again clears its selection, so the net selection is unchanged.
        View view = list.getAdapter().getView(0, null, list);
        tick(view, checkbox);
        assertFalse(((CheckBox) list.getAdapter().getView(1, view, list).findViewById(checkbox)).isChecked());
        tick(list.getAdapter().getView(0, view, list), checkbox);
    }

    /** Answers Yes to the delete question. */
    private static void yes() {
        // The delete question is a support-library dialog, so its positive button is reached
        // through that class.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
    }

    private static boolean refreshing() {
        // Looks at every live thread's stack for a frame whose class name starts with
        // custom_list_offline's nested ReloadThis class name.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith(custom_list_offline.class.getName() + "$ReloadThis"))
                    return true;
        return false;
    }

    // The host's part: Android's DownloadManager, as a device would run it.

    private static DownloadManager dm() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static void progress(long id, long bytes, long total) throws IOException {
        // Creates the empty destination file, so the app finds the .tmp, and sets the shadow's
        // state. For example, 25 of 100 bytes shows as 25%.
        DownloadManager.Request request = shadowOf(dm()).getRequest(id);
        new File(shadowOf(request).getDestination().getPath()).createNewFile();
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setBytesSoFar(bytes);
        shadowOf(request).setTotalSize(total);
    }

    private static void complete(long id, int status) throws IOException {
        DownloadManager.Request request = shadowOf(dm()).getRequest(id);
        // Writes four bytes so the destination file exists and is non-empty, then sets the status
        // and sends the broadcast. That order means Downloads' receiver reads the final status
        // when it queries.
        try (FileOutputStream out = new FileOutputStream(shadowOf(request).getDestination().getPath())) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        shadowOf(request).setStatus(status);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the looper so the receiver's rename and list refresh finish before the caller
        // checks them.
        idleUntil(() -> true);
    }

    // Files already on disk.

    private static void episode(String folder, String file) throws IOException {
        File dir = new File(Datas.dirDownload, folder);
        dir.mkdirs();
        new File(dir, file).createNewFile();
    }

    private static android.content.SharedPreferences settings() {
        // The same preferences file the app's settings use, here the "chooser" and "auto"
        // switches.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> sorted(List<String> list) {
        // Sorts a copy, so the list passed in is left unchanged.
        List<String> result = new ArrayList<String>(list);
        java.util.Collections.sort(result);
        return result;
    }
}
