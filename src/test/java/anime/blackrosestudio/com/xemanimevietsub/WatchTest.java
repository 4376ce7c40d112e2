/*
 * Drives watching from the home screen: an anime's detail screen, its episode list grouped by
 * server, the quality picker, the player, and then the favourites page, the settings screen and
 * downloaded episodes. Small helpers each perform one user step and wait for its result, so tests
 * chain openDetails, episodes, row, picker and choose, then player, prepared and playTo. The
 * csdl_hightlight, csdl_current_video and csdl_yeu_thich helpers are queried directly to check
 * what the screens saved. The main field holds the home screen across helpers within one test.
 */
package anime.blackrosestudio.com.xemanimevietsub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.csdl.csdl_current_video;
import anime.blackrosestudio.com.xemanimevietsub.csdl.csdl_hightlight;
import anime.blackrosestudio.com.xemanimevietsub.csdl.csdl_yeu_thich;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import site.AnimeSite;

public class WatchTest extends AppCase {
    /**
     * The anime that every test opens, its detail link as kept among favourites, and the prefix
     * that its video URLs start with.
     */
    private static final String ANIME = "Bầu Trời Xanh Thẳm", LINK = "http://www.animevn.biz/thong-tin-phim/bau-troi-xanh-tham/1.html",
            VIDEO = "http://m.animevn.biz/video/bau-troi-xanh-tham/";
    /**
     * openDetails fills this on first use, or a test sets it; settings() needs it already set.
     */
    private MainActivity main;

    @Before
    public void setUpWatching() {
        // Datas fields are static and outlive each activity, so they are cleared before every test
        // to keep one test's favourites database, flag or player out of the next.
        Datas.csdlYeuThich = null;
        Datas.Listtap = false;
        Datas.xemAnime = null;
    }

    /** Taps the anime in the home screen's "hay nhất" list. */
    private gioi_thieu_anime openDetails() {
        // Reuses the home screen so that repeated visits in one test go through the same
        // MainActivity.
        if (main == null)
            main = home();
        return detail(main, R.id.id_hlistview_list_hay_nhat, ANIME);
    }

    /** Taps "Xem anime" and waits for the episode list. */
    private static ExpandableListView episodes(gioi_thieu_anime detail) {
        detail.findViewById(R.id.id_xem_anime).performClick();
        ExpandableListView list = (ExpandableListView) follow(detail, gioi_thieu_tap.class).findViewById(R.id.id_listview_danh_Sach_nhom);
        // The adapter is set only once the episodes have loaded, so its presence marks the list as
        // ready.
        idleUntil(() -> list.getExpandableListAdapter() != null);
        return list;
    }

    /** The shown row of the episode, e.g. "tập 02", with only its server's group expanded. */
    private static TextView row(ExpandableListView list, int group, String episode) {
        // Exactly one group is expanded so that the visible children all belong to that server;
        // the search below sees only shown rows, not the whole adapter.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
            if (g == group) list.expandGroup(g); else list.collapseGroup(g);
        idleUntil(() -> true);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.id_custom_text_nhom);
            // A row reads as a space, the anime name, a space and the episode, e.g. " Bầu Trời
            // Xanh Thẳm tập 02".
            if (text.getText().toString().equals(" " + ANIME + " " + episode))
                return text;
        }
        throw new AssertionError(episode + " not in " + texts(list));
    }

    /** Taps the episode and returns the quality picker it opens. */
    private static AlertDialog picker(ExpandableListView list, int group, String episode) {
        // The previous dialog is remembered so that the wait ends only when a new one appears, not
        // on one left from an earlier tap.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(list, group, episode).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // A further idle lets the dialog's list lay out its rows before choose reads them.
        idleUntil(() -> true);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void choose(AlertDialog picker, String quality) {
        ListView rows = (ListView) picker.findViewById(R.id.id_list_chat_luong);
        // Matches any text in the row, so "720p" finds the row whose texts include it, and the
        // first match wins.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains(quality)) {
                // The index is passed as both position and id.
                rows.performItemClick(rows.getChildAt(i), i, i);
                return;
            }
        throw new AssertionError(quality + " not in " + texts(rows));
    }

    /** Plays the episode of the first server in 720p. */
    private static xem_anime play(ExpandableListView list, String episode) {
        choose(picker(list, 0, episode), "720p");
        // The list's context is the episode-list activity, which is the one that starts the
        // player.
        return player((Activity) list.getContext());
    }

    private static xem_anime player(Activity from) {
        xem_anime player = follow(from, xem_anime.class);
        // A device's VideoView hands itself to its controller once it opens the video; the shadow doesn't.
        VideoView video = video(player);
        ((MediaController) ReflectionHelpers.getField(video, "mMediaController")).setMediaPlayer(video);
        return player;
    }

    private static VideoView video(xem_anime player) {
        return (VideoView) player.findViewById(R.id.id_videoview);
    }

    /** Reports the video prepared and returns the dialog the player then shows, if any. */
    private static AlertDialog prepared(xem_anime player) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Null is passed in place of the MediaPlayer, which the shadow does not supply.
        shadowOf(video(player)).getOnPreparedListener().onPrepared(null);
        idleUntil(() -> true);
        // Null means the player opened no new dialog, as on a first play with no saved position.
        return ShadowAlertDialog.getLatestAlertDialog() == before ? null : ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Lets the video play to each position in turn and waits until the player has saved it. */
    private static void playTo(xem_anime player, String name, int... seconds) {
        // Reads the same position table the player writes, keyed by the episode's name.
        csdl_current_video saved = new csdl_current_video(player);
        for (int s : seconds) {
            // The player saves seconds while seekTo takes milliseconds, so 65 is sought as 65000.
            video(player).seekTo(s * 1000);
            idleUntil(() -> saved.Query(name) == s);
        }
    }

    private static void back(Activity activity) {
        // A full down-and-up pair is sent so that the back key goes through both events.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Every screen left this way must finish, not merely close a dialog.
        assertTrue(activity.isFinishing());
    }

    private caidat settings() {
        // main must already be set here.
        shadowOf(main).clickMenuItem(R.id.id_cai_dat);
        return follow(main, caidat.class);
    }

    @Test
    public void episodeListGroupsServersAndMarksATappedEpisodeWatched() {
        gioi_thieu_anime detail = openDetails();
        ExpandableListView list = episodes(detail);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Two servers, each with twelve episodes.
        assertEquals(2, groups.getGroupCount());
        assertEquals("[Vietsub, AnimeVN]", Arrays.asList(groups.getGroup(0), groups.getGroup(1)).toString());
        assertEquals(Arrays.asList(12, 12), Arrays.asList(groups.getChildrenCount(0), groups.getChildrenCount(1)));
        // Children are 0-based, so index 6 in group 1 is tập 07.
        assertEquals(" " + ANIME + " tập 07", groups.getChild(1, 6));
        assertEquals(" " + ANIME + " tập 12", groups.getChild(0, 11));

        // Watched rows are drawn in the vang colour, and this row must not have it before its
        // first tap.
        int vang = detail.getResources().getColor(R.color.vang);
        assertNotEquals(vang, row(list, 0, "tập 02").getCurrentTextColor());
        AlertDialog picker = picker(list, 0, "tập 02");
        assertEquals("Chọn chất lượng xem", shadowOf(picker).getTitle().toString());
        // The tap saves the row text in csdl_hightlight while the picker is still open, before any
        // quality is chosen.
        assertTrue(new csdl_hightlight(detail).Find(" " + ANIME + " tập 02"));
        assertNotEquals(-1, new csdl_hightlight(detail).Query(" " + ANIME + " tập 02"));
        assertEquals(vang, row(list, 0, "tập 02").getCurrentTextColor());

        // A later visit still shows it watched, and only it.
        picker.dismiss();
        // Leaving and reopening builds a new list, so the colour must come from what was saved.
        back((Activity) list.getContext());
        list = episodes(detail);
        assertEquals(vang, row(list, 0, "tập 02").getCurrentTextColor());
        assertNotEquals(vang, row(list, 0, "tập 01").getCurrentTextColor());

        // An anime without episodes: no groups.
        AnimeSite.Anime none = site.catalog.get(1);
        java.util.Map<String, String[]> servers = none.servers;
        none.servers = new java.util.LinkedHashMap<String, String[]>();
        try {
            // The activity is built directly, with the name and link extras the episode list
            // reads.
            ExpandableListView empty = (ExpandableListView) Robolectric.buildActivity(gioi_thieu_tap.class, new Intent().putExtra("name", none.name)
                    .putExtra("link", "http://m.animevn.biz/xem-anime/" + none.slug + "/" + none.id + ".html")).setup().get().findViewById(R.id.id_listview_danh_Sach_nhom);
            idleUntil(() -> empty.getExpandableListAdapter() != null);
            // With no servers there is still an adapter, with zero groups.
            assertEquals(0, empty.getExpandableListAdapter().getGroupCount());
        } finally {
            none.servers = servers;
        }
    }

    @Test
    public void qualityPickerPlaysInTheAppOrHandsToAChooser() {
        ExpandableListView list = episodes(openDetails());
        Activity tap = (Activity) list.getContext();
        AlertDialog picker = picker(list, 0, "tập 01");
        // Each quality row shows its label followed by a Tải label, 720p first.
        assertEquals("[720p, Tải, 360p, Tải]", texts(picker.findViewById(R.id.id_list_chat_luong)).toString());
        ToggleButton inApp = (ToggleButton) picker.findViewById(R.id.id_chooser_tp);
        // With the chooser setting off, the toggle starts checked, which plays inside the app.
        assertTrue(inApp.isChecked());
        choose(picker, "720p");
        Intent play = shadowOf(tap).getNextStartedActivity();
        assertEquals(xem_anime.class.getName(), play.getComponent().getClassName());
        // The link is the VIDEO prefix plus the chosen file, and the row text goes along as name.
        assertEquals(VIDEO + "1-1-1280x720-HD.mp4", play.getStringExtra("link"));
        assertEquals(" " + ANIME + " tập 01", play.getStringExtra("name"));

        // Unchecking the toggle stores chooser=true in the settings preferences, so the next
        // choice leaves the app.
        inApp.performClick();
        assertTrue(tap.getSharedPreferences("settings", 0).getBoolean("chooser", false));
        choose(picker, "360p");
        Intent chooser = shadowOf(tap).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(VIDEO + "1-1-640x360-SD.mp4", view.getDataString());
        assertEquals("video/*", view.getType());

        // The other server's link is broken: its tap only tells so.
        picker = picker(list, 1, "tập 01");
        assertEquals("[Link hỏng, Tải]", texts(picker.findViewById(R.id.id_list_chat_luong)).toString());
        choose(picker, "Link hỏng");
        // Only a toast appears and nothing is started.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("không có dữ liệu cho tập này"));
        assertNull(shadowOf(tap).getNextStartedActivity());
    }

    @Test
    public void playerKeepsThePositionAndOffersToResumeOrRestart() {
        ExpandableListView list = episodes(openDetails());
        String name = " " + ANIME + " tập 03";
        // Built on the episode list's context to read what the player saves.
        csdl_current_video saved = new csdl_current_video(list.getContext());
        xem_anime player = play(list, "tập 03");
        assertEquals(VIDEO + "1-3-1280x720-HD.mp4", shadowOf(video(player)).getVideoURIString());
        // A first play has no saved position, so no dialog is shown and playback starts at once.
        assertNull(prepared(player));
        assertTrue(video(player).isPlaying());
        // After 65 and then 70 seconds, 70 is the last saved position.
        playTo(player, name, 65, 70);
        back(player);

        // Later visits ask, holding the video once it has played a second. (It is moved there
        // first: ThreadCheck's loop, once compiled, need not read the shadow's position again.)
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // Each pass opens a fresh player on the same episode.
            VideoView video = video(player = play(list, "tập 03"));
            video.seekTo(1500);
            AlertDialog ask = prepared(player);
            assertEquals("Xem tiếp video?", shadowOf(ask).getTitle().toString());
            // The saved 70 seconds reads as 01 phút 10 giây.
            assertTrue(texts(ask.getWindow().getDecorView()).contains("\nBạn đã xem đến 01 phút 10 giây của video này."));
            // The player pauses while it asks.
            idleUntil(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.PAUSE);
            ask.getButton(button).performClick();
            idleUntil(() -> true);
            assertTrue(video.isPlaying());
            // Yes resumes at the saved 70000 ms; No drops the saved position and plays from the
            // start.
            if (button == DialogInterface.BUTTON_POSITIVE)
                assertEquals(70000, video.getCurrentPosition());
            else
                assertFalse(saved.Find(name));
            back(player);
        }
    }

    @Test
    public void playerAtTheEndDropsThePositionAndItsOverlayReplaysOrCloses() {
        String name = " " + ANIME + " tập 04";
        xem_anime player = play(episodes(openDetails()), "tập 04");
        prepared(player);
        // A position is saved first so that its removal at the end can be seen.
        playTo(player, name, 30);
        shadowOf(video(player)).getOnCompletionListener().onCompletion(null);
        idleUntil(() -> true);
        // Reaching the end deletes the saved position.
        assertFalse(new csdl_current_video(player).Find(name));
        assertFalse(video(player).isPlaying());
        // The end overlay is a DialogFragment added under the tag toolbar_video.
        DialogFragment overlay = (DialogFragment) player.getFragmentManager().findFragmentByTag("toolbar_video");
        assertTrue(overlay.getDialog().isShowing());

        // Replay plays it again, keeping its position again.
        overlay.getDialog().findViewById(R.id.id_reload_video).performClick();
        idleUntil(() -> true);
        assertTrue(video(player).isPlaying());
        // Replay removes the overlay fragment.
        assertNull(player.getFragmentManager().findFragmentByTag("toolbar_video"));
        // After a replay the position is saved again, here at 5.
        playTo(player, name, 5);

        shadowOf(video(player)).getOnCompletionListener().onCompletion(null);
        idleUntil(() -> true);
        overlay = (DialogFragment) player.getFragmentManager().findFragmentByTag("toolbar_video");
        // The overlay's back button finishes the player.
        overlay.getDialog().findViewById(R.id.id_back_video).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerErrorShowsTheErrorDialogWhoseOkClosesTheScreen() {
        xem_anime player = play(episodes(openDetails()), "tập 05");
        // Returning true tells VideoView that the error was handled.
        assertTrue(shadowOf(video(player)).getOnErrorListener().onError(null, 1, 0));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Có lỗi phát sinh.", shadowOf(error).getTitle().toString());
        assertTrue(((TextView) error.findViewById(R.id.id_help_error)).getText().toString().startsWith("Không thể phát video này."));
        // The error dialog's negative button finishes the player.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> true);
        assertTrue(player.isFinishing());
    }

    @Test
    public void likeToggleKeepsAFavouriteThatTheFavouritesPageShowsAtOnce() {
        gioi_thieu_anime detail = openDetails();
        // The favourites page was built by MainActivity and is reached through Datas, so it must
        // change while the detail screen is on top.
        GridView grid = (GridView) Datas.fragmentYeuThich.getView().findViewById(R.id.id_gv_yeuthich);
        TextView none = (TextView) Datas.fragmentYeuThich.getView().findViewById(R.id.id_kcdl_yeuthich);
        // A liked anime's cover is stored as a file named after the anime in Datas.dirYeuthich.
        File cover = new File(Datas.dirYeuthich, ANIME);
        csdl_yeu_thich liked = new csdl_yeu_thich(detail);
        ToggleButton like = (ToggleButton) detail.findViewById(R.id.id_bt_like);
        assertFalse(like.isChecked());
        // id_kcdl_yeuthich stays visible while there are no favourites.
        assertEquals(View.VISIBLE, none.getVisibility());

        like.performClick();
        idleUntil(() -> true);
        assertTrue(liked.Find(LINK));
        assertTrue(cover.exists());
        assertEquals(View.GONE, none.getVisibility());
        // The grid's single cell shows the texts Vietsub, Yêu thích and the name.
        assertEquals("[ Vietsub ,  Yêu thích , " + ANIME + "]", texts(grid).toString());

        like.performClick();
        idleUntil(() -> true);
        assertFalse(liked.Find(LINK));
        assertFalse(cover.exists());
        assertEquals(View.VISIBLE, none.getVisibility());
        // Unliking removes the row, the cover file and the grid's cell.
        assertEquals(0, grid.getChildCount());

        // Liked again and left: a tap on the page opens it, liked; not while the home failed.
        like.performClick();
        detail.finish();
        idleUntil(() -> true);
        // While Datas.error is set, a tap on the cell starts nothing.
        Datas.error = true;
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        Datas.error = false;
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        detail = details(main);
        assertEquals(ANIME, ((TextView) detail.findViewById(R.id.id_ten)).getText().toString());
        // The reopened detail screen finds the favourite and shows like as checked.
        assertTrue(((ToggleButton) detail.findViewById(R.id.id_bt_like)).isChecked());
    }

    @Test
    public void settingsPersistAndTakeEffect() {
        main = home();
        caidat settings = settings();
        CheckBox chooser = (CheckBox) settings.findViewById(R.id.id_chooser), auto = (CheckBox) settings.findViewById(R.id.id_auto_status);
        SeekBar font = (SeekBar) settings.findViewById(R.id.id_seekbar_font);
        // The defaults are both boxes unchecked and a font offset of 0.
        assertFalse(chooser.isChecked() || auto.isChecked());
        assertEquals(0, font.getProgress());
        chooser.performClick();
        auto.performClick();
        // Progress 10 is added in px to the rows' text size, as the check further down shows.
        font.setProgress(10);
        // Reopening the screen shows that the values were persisted, not just held by the widgets.
        settings.finish();
        settings = settings();
        assertTrue(((CheckBox) settings.findViewById(R.id.id_chooser)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.id_auto_status)).isChecked());
        assertEquals(10, ((SeekBar) settings.findViewById(R.id.id_seekbar_font)).getProgress());
        settings.finish();

        // The episode list's rows are 10 px larger, and a quality goes to a chooser.
        ExpandableListView list = episodes(openDetails());
        // The base row size is 16 sp in px for this display, and the setting adds 10 to it.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, list.getResources().getDisplayMetrics());
        assertEquals(size + 10, row(list, 0, "tập 01").getTextSize(), 0.01);
        AlertDialog picker = picker(list, 0, "tập 01");
        // With the chooser setting on, the picker's toggle opens unchecked.
        assertFalse(((ToggleButton) picker.findViewById(R.id.id_chooser_tp)).isChecked());
        choose(picker, "720p");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf((Activity) list.getContext()).getNextStartedActivity().getAction());
    }

    @Test
    public void clearButtonsEmptyTheirTableAfterYesOnly() {
        Context app = RuntimeEnvironment.getApplication();
        String episode = " " + ANIME + " tập 01";
        csdl_yeu_thich liked = new csdl_yeu_thich(app);
        csdl_hightlight watched = new csdl_hightlight(app);
        csdl_current_video positions = new csdl_current_video(app);
        // Rows are added before home opens, so MainActivity starts with a favourite present.
        liked.Add(ANIME, LINK);
        watched.Add(episode);
        positions.Add(episode, 65);
        main = home();
        TextView none = (TextView) Datas.fragmentYeuThich.getView().findViewById(R.id.id_kcdl_yeuthich);
        assertEquals(View.GONE, none.getVisibility());
        caidat settings = settings();
        // Each button clears the table that the matching entry of stored checks.
        int[] buttons = {R.id.id_xoa_yt, R.id.id_xoa_hightlight, R.id.id_xoa_current_time};
        BooleanSupplier[] stored = {() -> liked.Find(LINK), () -> watched.Find(episode), () -> positions.Find(episode)};
        for (int i = 0; i < 3; i++) {
            // No first, then Yes: the entry must survive No and be gone after Yes.
            for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
                assertTrue(stored[i].getAsBoolean());
                settings.findViewById(buttons[i]).performClick();
                ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
                idleUntil(() -> true);
            }
            assertFalse(stored[i].getAsBoolean());
            assertEquals("Xoá thành công.", ShadowToast.getTextOfLatestToast());
        }
        // Clearing the favourites also brings back the empty text on the favourites page.
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void aDownloadedEpisodePlaysByItsPathKeepingItsPositionWhileItsListRefreshes() throws Exception {
        // Turns the auto preference on before any screen is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("auto", true).commit();
        // A one-byte file at Datas.dirDownload/<anime>/<row name>.mp4 is enough for the downloads
        // page to list it.
        File file = new File(Datas.dirDownload, ANIME + "/ " + ANIME + " tập 02.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        main = home();
        GridView grid = Datas.fragmentTaiVe.gridView;
        // The downloads grid lists one anime folder.
        idleUntil(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.id_layout_download).performClick();
        xem_tap_offline offline = follow(main, xem_tap_offline.class);
        idleUntil(() -> offline.listview.getChildCount() == 1);
        offline.listview.getChildAt(0).findViewById(R.id.id_bg_download).performClick();
        // The offline list starts the player, which is given the file path instead of a URL.
        xem_anime player = player(offline);
        assertEquals(file.getPath(), shadowOf(video(player)).getVideoPath());
        prepared(player);
        // The position is keyed by the name extra that the offline list passed.
        playTo(player, player.getIntent().getStringExtra("name"), 65, 70);
        back(player);
        // Back from the player leads to the offline list, which must also finish.
        back(offline);
    }
}
