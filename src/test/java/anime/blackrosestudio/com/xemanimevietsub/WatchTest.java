package anime.blackrosestudio.com.xemanimevietsub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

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

public class WatchTest extends AppCase {
    private static final String ANIME = "Bầu Trời Xanh Thẳm", LINK = "http://www.animevn.biz/thong-tin-phim/bau-troi-xanh-tham/1.html",
            VIDEO = "http://m.animevn.biz/video/bau-troi-xanh-tham/";
    private MainActivity main;

    @Before
    public void setUpWatching() {
        Datas.csdlYeuThich = null;
        Datas.Listtap = false;
        Datas.xemAnime = null;
    }

    /** Starts the home screen and taps the anime in the "hay nhất" list. */
    private gioi_thieu_anime openDetails() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.id_hlistview_list_hay_nhat)).getChildAt(0);
        idleUntil(() -> row.getChildCount() > 0);
        for (int i = 0; i < row.getChildCount(); i++)
            if (texts(row.getChildAt(i)).contains(ANIME))
                row.getChildAt(i).performClick();
        return details(main);
    }

    private static gioi_thieu_anime details(android.app.Activity from) {
        gioi_thieu_anime detail = follow(from, gioi_thieu_anime.class);
        idleUntil(() -> ((TextView) detail.findViewById(R.id.id_so_tap)).length() > 0);
        return detail;
    }

    /** Taps "Xem anime" and waits for the episode list. */
    private static ExpandableListView episodes(gioi_thieu_anime detail) {
        detail.findViewById(R.id.id_xem_anime).performClick();
        gioi_thieu_tap tap = follow(detail, gioi_thieu_tap.class);
        ExpandableListView list = (ExpandableListView) tap.findViewById(R.id.id_listview_danh_Sach_nhom);
        idleUntil(() -> list.getExpandableListAdapter() != null);
        return list;
    }

    /** The shown row of the expanded group whose text is the episode's, e.g. "tập 02". */
    private static TextView row(ExpandableListView list, int group, String episode) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
            if (g == group) list.expandGroup(g); else list.collapseGroup(g);
        idleUntil(() -> true);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.id_custom_text_nhom);
            if (text.getText().toString().equals(" " + ANIME + " " + episode))
                return text;
        }
        throw new AssertionError(episode + " not shown in " + texts(list));
    }

    /** Taps the episode and returns the quality picker it opens. */
    private static AlertDialog picker(ExpandableListView list, int group, String episode) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row(list, group, episode).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        idleUntil(() -> true);
        return dialog;
    }

    private static void choose(AlertDialog picker, String quality) {
        ListView rows = (ListView) picker.findViewById(R.id.id_list_chat_luong);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains(quality)) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                return;
            }
        throw new AssertionError(quality + " not in " + texts(rows));
    }

    /** Plays the episode of the first server in 720p. */
    private static xem_anime play(ExpandableListView list, String episode) {
        choose(picker(list, 0, episode), "720p");
        xem_anime player = follow((android.app.Activity) list.getContext(), xem_anime.class);
        // A device's VideoView hands itself to its controller once it opens the video; the shadow doesn't.
        VideoView video = (VideoView) player.findViewById(R.id.id_videoview);
        ((MediaController) ReflectionHelpers.getField(video, "mMediaController")).setMediaPlayer(video);
        return player;
    }

    private static void back(android.app.Activity activity) {
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /** Reports the player prepared and returns the dialog it then shows, if any. */
    private static AlertDialog prepared(xem_anime player) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf((VideoView) player.findViewById(R.id.id_videoview)).getOnPreparedListener().onPrepared(null);
        idleUntil(() -> true);
        return ShadowAlertDialog.getLatestAlertDialog() == before ? null : ShadowAlertDialog.getLatestAlertDialog();
    }

    private static int colour(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    @Test
    public void episodeListGroupsServersAndMarksATappedEpisodeWatched() {
        gioi_thieu_anime detail = openDetails();
        ExpandableListView list = episodes(detail);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Vietsub", adapter.getGroup(0));
        assertEquals("AnimeVN", adapter.getGroup(1));
        assertEquals(12, adapter.getChildrenCount(0));
        assertEquals(12, adapter.getChildrenCount(1));
        assertEquals(" " + ANIME + " tập 07", adapter.getChild(1, 6));
        assertEquals(" " + ANIME + " tập 12", adapter.getChild(0, 11));

        TextView second = row(list, 0, "tập 02");
        assertFalse(colour(R.color.vang) == second.getCurrentTextColor());
        AlertDialog picker = picker(list, 0, "tập 02");
        assertEquals("Chọn chất lượng xem", shadowOf(picker).getTitle().toString());
        assertTrue(new csdl_hightlight(detail).Find(" " + ANIME + " tập 02"));
        assertEquals(colour(R.color.vang), row(list, 0, "tập 02").getCurrentTextColor());

        // A later visit still shows it watched, and only it.
        picker.dismiss();
        ((android.app.Activity) list.getContext()).onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        list = episodes(detail);
        assertEquals(colour(R.color.vang), row(list, 0, "tập 02").getCurrentTextColor());
        assertFalse(colour(R.color.vang) == row(list, 0, "tập 01").getCurrentTextColor());
    }

    @Test
    public void qualityPickerPlaysInTheAppOrHandsToAChooser() {
        ExpandableListView list = episodes(openDetails());
        android.app.Activity tap = (android.app.Activity) list.getContext();
        AlertDialog picker = picker(list, 0, "tập 01");
        assertEquals("[720p, Tải, 360p, Tải]", texts(picker.findViewById(R.id.id_list_chat_luong)).toString());
        ToggleButton inApp = (ToggleButton) picker.findViewById(R.id.id_chooser_tp);
        assertTrue(inApp.isChecked());
        choose(picker, "720p");
        Intent play = shadowOf(tap).getNextStartedActivity();
        assertEquals(xem_anime.class.getName(), play.getComponent().getClassName());
        assertEquals(VIDEO + "1-1-1280x720-HD.mp4", play.getStringExtra("link"));
        assertEquals(" " + ANIME + " tập 01", play.getStringExtra("name"));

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
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("không có dữ liệu cho tập này"));
        assertNull(shadowOf(tap).getNextStartedActivity());
    }

    @Test
    public void playerKeepsThePositionAndOffersToResumeOrRestart() {
        ExpandableListView list = episodes(openDetails());
        String name = " " + ANIME + " tập 03";
        csdl_current_video saved = new csdl_current_video(list.getContext());
        xem_anime player = play(list, "tập 03");
        VideoView video = (VideoView) player.findViewById(R.id.id_videoview);
        assertEquals(VIDEO + "1-3-1280x720-HD.mp4", shadowOf(video).getVideoURIString());
        assertNull(prepared(player));
        assertTrue(video.isPlaying());
        video.seekTo(65000);
        idleUntil(() -> saved.Query(name) == 65);
        video.seekTo(70000);
        idleUntil(() -> saved.Query(name) == 70);
        back(player);

        // The next visit asks, and holds the video once it has played a second. (The position is
        // set before, as ThreadCheck's loop, once compiled, may never read the shadow's field again.)
        player = play(list, "tập 03");
        VideoView resumed = (VideoView) player.findViewById(R.id.id_videoview);
        resumed.seekTo(1500);
        AlertDialog ask = prepared(player);
        assertEquals("Xem tiếp video?", shadowOf(ask).getTitle().toString());
        assertTrue(texts(ask.getWindow().getDecorView()).contains("\nBạn đã xem đến 01 phút 10 giây của video này."));
        idleUntil(() -> shadowOf(resumed).getCurrentVideoState() == ShadowVideoView.PAUSE);
        assertEquals(70, saved.Query(name));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        assertTrue(resumed.isPlaying());
        assertEquals(70000, resumed.getCurrentPosition());
        back(player);

        player = play(list, "tập 03");
        VideoView restarted = (VideoView) player.findViewById(R.id.id_videoview);
        restarted.seekTo(1500);
        ask = prepared(player);
        idleUntil(() -> shadowOf(restarted).getCurrentVideoState() == ShadowVideoView.PAUSE);
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> true);
        assertTrue(restarted.isPlaying());
        assertFalse(saved.Find(name));
        back(player);
    }

    @Test
    public void playerAtTheEndDropsThePositionAndItsOverlayReplaysOrCloses() {
        ExpandableListView list = episodes(openDetails());
        String name = " " + ANIME + " tập 04";
        csdl_current_video saved = new csdl_current_video(list.getContext());
        xem_anime player = play(list, "tập 04");
        VideoView video = (VideoView) player.findViewById(R.id.id_videoview);
        prepared(player);
        video.seekTo(30000);
        idleUntil(() -> saved.Query(name) == 30);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idleUntil(() -> true);
        assertFalse(saved.Find(name));
        assertFalse(video.isPlaying());
        DialogFragment overlay = (DialogFragment) player.getFragmentManager().findFragmentByTag("toolbar_video");
        assertTrue(overlay.getDialog().isShowing());

        // Replay plays it again, and its position is kept again.
        overlay.getDialog().findViewById(R.id.id_reload_video).performClick();
        idleUntil(() -> true);
        assertTrue(video.isPlaying());
        assertNull(player.getFragmentManager().findFragmentByTag("toolbar_video"));
        video.seekTo(5000);
        idleUntil(() -> saved.Query(name) == 5);

        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idleUntil(() -> true);
        overlay = (DialogFragment) player.getFragmentManager().findFragmentByTag("toolbar_video");
        overlay.getDialog().findViewById(R.id.id_back_video).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerErrorShowsTheErrorDialogWhoseOkClosesTheScreen() {
        xem_anime player = play(episodes(openDetails()), "tập 05");
        VideoView video = (VideoView) player.findViewById(R.id.id_videoview);
        assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Có lỗi phát sinh.", shadowOf(error).getTitle().toString());
        assertTrue(((TextView) error.findViewById(R.id.id_help_error)).getText().toString().startsWith("Không thể phát video này."));
        assertFalse(player.isFinishing());
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> true);
        assertTrue(player.isFinishing());
    }
}
