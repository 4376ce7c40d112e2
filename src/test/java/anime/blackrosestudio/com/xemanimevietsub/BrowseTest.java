/*
 * Robolectric tests of browsing, run against the AnimeSite catalog served locally: the three home
 * lists and the genre drawer, the paged list screen, the detail screen with and without genres,
 * year icon or cover, and error dialogs when the site or one list cannot be reached. Each check
 * compares what the screens show and the cover files the app saves under external storage with the
 * site's own data, and fetches cover bytes straight from the site for comparison. Tests that
 * change the shared site, such as its catalog, coverDelay or unreachable paths, undo those changes
 * in a finally block, because the site object lives across tests.
 */
package anime.blackrosestudio.com.xemanimevietsub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import anime.blackrosestudio.com.xemanimevietsub.Custom.ConvertFolderName;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import site.AnimeSite;

public class BrowseTest extends AppCase {
    /**
     * Searches the catalog one entry at a time. A name the app shows that the catalog lacks fails
     * the test with an AssertionError.
     */
    private static AnimeSite.Anime byName(String name) {
        for (AnimeSite.Anime a : site.catalog)
            if (a.name.equals(name))
                return a;
        throw new AssertionError("no anime " + name);
    }

    /**
     * Downloads the exact bytes the site serves, so the saved cover can be compared byte for byte.
     */
    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Checks that the saved cover is the anime's own, or the nophoto JPEG for one without. */
    private static void checkCover(AnimeSite.Anime a, File file) throws IOException {
        byte[] cover = Files.readAllBytes(file.toPath());
        // Without a cover the app saves a JPEG of its own, and only its first byte is checked:
        // 0xFF, the first byte of every JPEG file.
        if (a.cover != null)
            assertArrayEquals(a.name, fetch(a.image()), cover);
        else
            assertEquals(a.name, (byte) 0xFF, cover[0]);
    }

    /** Checks that each item of a home list shows one anime of the site's list throughout: name, count, cover and link. */
    private static void checkList(MainActivity main, int id, String list, String folder) throws IOException {
        // The order of items is not asserted: names are compared as sets at the end, while each
        // item's count, cover file hinhN and detail link are checked against the anime that item
        // shows at index N.
        ViewGroup items = items(main, id);
        List<String> shown = new ArrayList<String>(), expected = new ArrayList<String>();
        for (AnimeSite.Anime a : site.list(list).subList(0, 10))
            expected.add(a.name);
        for (int i = 0; i < 10; i++) {
            View item = items.getChildAt(i);
            AnimeSite.Anime a = byName(((TextView) item.findViewById(R.id.id_name)).getText().toString());
            shown.add(a.name);
            // The episode count is shown with one space on each side.
            assertEquals(" " + a.soTap() + " ", ((TextView) item.findViewById(R.id.id_so_tap)).getText().toString());
            checkCover(a, new File(Environment.getExternalStorageDirectory(), "AnimeVietsubData/load/" + folder + "/hinh" + i));
            if (id == R.id.id_hlistview_list_hay_nhat) {
                ImageView year = (ImageView) item.findViewById(R.id.id_year);
                // Years before 2005 share the year2005 icon. For example, a year of 1998 gives
                // max(2005, 1998) = 2005, which looks up "year2005".
                int icon = main.getResources().getIdentifier("year" + Math.max(2005, a.year), "drawable", main.getPackageName());
                assertEquals(a.name, icon, shadowOf(year.getDrawable()).getCreatedFromResId());
            }
            item.performClick();
            // getNextStartedActivity removes the intent it returns, so the next loop pass sees
            // only the next click's intent.
            Intent detail = shadowOf(main).getNextStartedActivity();
            assertEquals(gioi_thieu_anime.class.getName(), detail.getComponent().getClassName());
            assertEquals(a.name, detail.getStringExtra("name"));
            assertEquals(a.detail(), detail.getStringExtra("link"));
        }
        assertEquals(new HashSet<String>(expected), new HashSet<String>(shown));
    }

    @Test
    public void homePageShowsTheThreeListsAndTheGenres() throws IOException {
        MainActivity main = home();
        checkList(main, R.id.id_hlistview_list_hay_nhat, "anime-hay-nhat", "anime hay nhat");
        checkList(main, R.id.id_hlistview_list_anime, "xem-nhieu-trong-ngay", "anime xem nhieu");
        checkList(main, R.id.id_hlistview_list_anime_yeu_thich, "anime-yeu-thich", "anime yeu thich");
        ListView genres = Datas.listView;
        assertEquals("Hành động", genres.getAdapter().getItem(0).toString());
        // Tapping the first genre opens the list screen at that genre's page 1.
        genres.performItemClick(null, 0, 0);
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(danh_sach_anime.class.getName(), list.getComponent().getClassName());
        assertEquals("Hành động", list.getStringExtra("name"));
        assertEquals("http://www.animevn.biz/the-loai/hanh-dong/trang-1.html", list.getStringExtra("link"));
        String[][] more = {{"Hay nhất", "anime-hay-nhat"}, {"Xem nhiều", "xem-nhieu-trong-ngay"}, {"Yêu thích", "anime-yeu-thich"}};
        int[] buttons = {R.id.id_xem_them_1, R.id.id_xem_them_2, R.id.id_xem_them_3};
        // Each of the three "more" buttons opens page 1 of the full list behind its home list.
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            list = shadowOf(main).getNextStartedActivity();
            assertEquals(more[i][0], list.getStringExtra("name"));
            assertEquals("http://www.animevn.biz/danh-sach/" + more[i][1] + "/trang-1.html", list.getStringExtra("link"));
        }
    }

    /**
     * The last grid adapter page() accepted. Because the screen installs a new adapter for each
     * page, waiting for a different one means the next page has arrived, not the previous page
     * again.
     */
    private static Object shown;

    /** The names in the grid once a new page is in it, after its covers are all saved. */
    private static List<String> page(danh_sach_anime screen, int count) {
        GridView grid = (GridView) screen.findViewById(R.id.id_gv);
        // A page counts as loaded once the adapter has the expected number of cells and the last
        // cover file, hinh(count - 1), is non-empty.
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter() != shown && grid.getAdapter().getCount() == count
                && new File(Datas.TEMP, "hinh" + (count - 1)).length() > 0);
        shown = grid.getAdapter();
        // Running the looper one more step lets UI work posted with the page run before the cells
        // are read.
        idleUntil(() -> true);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // Passing no convertView builds a fresh cell, so what is read belongs to this position
            // alone.
            View cell = grid.getAdapter().getView(i, null, grid);
            AnimeSite.Anime a = byName(((TextView) cell.findViewById(R.id.id_name)).getText().toString());
            names.add(a.name);
            assertEquals(" " + a.soTap() + " ", ((TextView) cell.findViewById(R.id.id_so_tap)).getText().toString());
            assertNotEquals(R.drawable.loading, shadowOf(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.id_img)).getDrawable()).getBitmap()).getCreatedFromResId());
        }
        return names;
    }

    /**
     * Names of the site's best-rated list from index from up to, but not including, to.
     */
    private static List<String> expected(int from, int to) {
        List<String> names = new ArrayList<String>();
        for (AnimeSite.Anime a : site.list("anime-hay-nhat").subList(from, to))
            names.add(a.name);
        return names;
    }

    @Test
    public void listScreenPagesThroughTheList() {
        MainActivity main = home();
        main.findViewById(R.id.id_xem_them_1).performClick();
        danh_sach_anime screen = follow(main, danh_sach_anime.class);
        assertEquals("Hay nhất", screen.getSupportActionBar().getTitle().toString());
        // Six anime per page, so the three spinner entries hold 6, 6 and the rest of the list.
        assertEquals(new HashSet<String>(expected(0, 6)), new HashSet<String>(page(screen, 6)));
        Spinner spinner = (Spinner) screen.findViewById(R.id.id_spinner);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Trang 1/3", spinner.getAdapter().getItem(0).toString());
        assertEquals("Trang 3/3", spinner.getAdapter().getItem(2).toString());

        screen.findViewById(R.id.id_xem_tiep).performClick();
        assertEquals(new HashSet<String>(expected(6, 12)), new HashSet<String>(page(screen, 6)));
        // Moving forward also moves the spinner, to position 1 for page 2.
        assertEquals(1, spinner.getSelectedItemPosition());
        screen.findViewById(R.id.id_lui_lai).performClick();
        assertEquals(new HashSet<String>(expected(0, 6)), new HashSet<String>(page(screen, 6)));
        spinner.setSelection(2);
        idleUntil(() -> true);
        // The last page holds what is left after the first twelve. For example, a catalog of 16
        // leaves 16 - 12 = 4 cells.
        List<String> last = page(screen, site.catalog.size() - 12);
        assertEquals(new HashSet<String>(expected(12, site.catalog.size())), new HashSet<String>(last));

        GridView grid = (GridView) screen.findViewById(R.id.id_gv);
        // Opens the second anime of the last page.
        grid.performItemClick(null, 1, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(gioi_thieu_anime.class.getName(), detail.getComponent().getClassName());
        assertEquals(last.get(1), detail.getStringExtra("name"));
        assertEquals(byName(last.get(1)).detail(), detail.getStringExtra("link"));
    }

    @Test
    public void detailScreenShowsTheAnime() {
        MainActivity main = home();
        AnimeSite.Anime a = byName("Kiếm Sĩ: Hành Trình");
        gioi_thieu_anime screen = detail(main, R.id.id_hlistview_list_hay_nhat, a.name);
        assertEquals(a.name, ((TextView) screen.findViewById(R.id.id_ten)).getText().toString());
        assertEquals(" 26 tập ", ((TextView) screen.findViewById(R.id.id_so_tap)).getText().toString());
        assertEquals("Thể loại: Hành động,Lịch sử", ((TextView) screen.findViewById(R.id.id_the_loai)).getText().toString());
        assertEquals("Năm sản xuất: 2005", ((TextView) screen.findViewById(R.id.id_nam_san_xuat)).getText().toString());
        assertEquals(R.drawable.year2005, shadowOf(((ImageView) screen.findViewById(R.id.id_year_anime)).getDrawable()).getCreatedFromResId());
        assertEquals("Nội dung: " + a.description, ((TextView) screen.findViewById(R.id.id_tom_tat_noi_dung)).getText().toString());
        Bitmap cover = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.id_image)).getDrawable()).getBitmap();
        assertEquals(100, cover.getWidth());
        assertNotEquals(R.drawable.nophoto, shadowOf(cover).getCreatedFromResId());
        // Started without its link, the screen shows the anime it showed last.
        gioi_thieu_anime again = Robolectric.buildActivity(gioi_thieu_anime.class, new Intent().putExtra("name", a.name)).setup().get();
        idleUntil(() -> ((TextView) again.findViewById(R.id.id_so_tap)).length() > 0);
        assertEquals(" 26 tập ", ((TextView) again.findViewById(R.id.id_so_tap)).getText().toString());

        screen.findViewById(R.id.id_xem_anime).performClick();
        Intent episodes = shadowOf(screen).getNextStartedActivity();
        assertEquals(gioi_thieu_tap.class.getName(), episodes.getComponent().getClassName());
        assertEquals(a.name, episodes.getStringExtra("name"));
        // Quotation marks are removed before the link is compared.
        assertEquals("http://m.animevn.biz/xem-anime/" + a.slug + "/" + a.id + ".html", episodes.getStringExtra("link").replace("\"", ""));

        screen = detail(main, R.id.id_hlistview_list_hay_nhat, "Biển Sâu Tĩnh Lặng");
        cover = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.id_image)).getDrawable()).getBitmap();
        assertEquals(R.drawable.nophoto, shadowOf(cover).getCreatedFromResId());
        assertEquals("Năm sản xuất: 2010", ((TextView) screen.findViewById(R.id.id_nam_san_xuat)).getText().toString());
    }

    @Test
    public void detailScreenShowsAnAnimeWithoutGenresAYearIconOrACoverAndLikesIt() {
        home();
        AnimeSite.Anime a = byName("Kiếm Sĩ: Hành Trình");
        String[] genres = a.genres;
        String cover = a.cover;
        int year = a.year;
        a.genres = new String[0];
        a.year = 2019;
        a.cover = "?";
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        try {
            gioi_thieu_anime screen = Robolectric.buildActivity(gioi_thieu_anime.class, new Intent().putExtra("name", a.name).putExtra("link", a.detail())).setup().get();
            idleUntil(() -> ((TextView) screen.findViewById(R.id.id_so_tap)).length() > 0);
            // An empty genre list shows "Không dõ" in place of names.
            assertEquals("Thể loại: Không dõ", ((TextView) screen.findViewById(R.id.id_the_loai)).getText().toString());
            assertEquals("Năm sản xuất: 2019", ((TextView) screen.findViewById(R.id.id_nam_san_xuat)).getText().toString());
            // A year above the icon range also shows the year2005 icon.
            assertEquals(R.drawable.year2005, shadowOf(((ImageView) screen.findViewById(R.id.id_year_anime)).getDrawable()).getCreatedFromResId());
            Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.id_image)).getDrawable()).getBitmap();
            assertEquals(R.drawable.nophoto, shadowOf(shown).getCreatedFromResId());
            screen.findViewById(R.id.id_bt_like).performClick();
            // Liking writes a non-empty file named after the anime into dirYeuthich.
            assertTrue(new File(Datas.dirYeuthich, ConvertFolderName.Convert(a.name)).length() > 0);
        } finally {
            a.genres = genres;
            a.year = year;
            a.cover = cover;
        }
    }

    @Test
    public void listScreenPagedBeforeItsCoversCameKeepsEachCoverWithItsAnime() throws IOException {
        // The site holds each cover back for this many milliseconds, so page one's covers are
        // still on their way when the screen moves to page two.
        site.coverDelay = 3000;
        danh_sach_anime screen;
        GridView grid;
        try {
            screen = Robolectric.buildActivity(danh_sach_anime.class, new Intent().putExtra("name", "Hay nhất")
                    .putExtra("link", "http://www.animevn.biz/danh-sach/anime-hay-nhat/trang-1.html")).setup().get();
            grid = (GridView) screen.findViewById(R.id.id_gv);
            idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        } finally {
            // Reset as soon as page one is listed, so page two's covers come at once.
            site.coverDelay = 0;
        }
        // Marks page one's adapter as seen, so page() waits for page two.
        shown = grid.getAdapter();
        long paged = System.currentTimeMillis();
        screen.findViewById(R.id.id_xem_tiep).performClick();
        List<String> names = page(screen, 6);
        // The first page's covers come in after the second page's.
        idleUntil(() -> System.currentTimeMillis() > paged + 4000);
        for (int i = 0; i < 6; i++)
            checkCover(byName(names.get(i)), new File(Datas.TEMP, "hinh" + i));
    }

    @Test
    public void homePageWithShortListsAndAListPageUnreachableShowsWhatCameAndTheErrorDialog() {
        List<AnimeSite.Anime> all = new ArrayList<AnimeSite.Anime>(site.catalog);
        // Keeps the first seven anime only, so every list has fewer than ten entries.
        site.catalog.subList(7, all.size()).clear();
        // The favourites list cannot be fetched, while the other two lists still load.
        site.unreachable.add("/danh-sach/anime-yeu-thich");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Có lỗi phát sinh.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // The two reachable lists each show their seven anime and save all seven covers, hinh0
            // to hinh6.
            idleUntil(() -> items(main, R.id.id_hlistview_list_hay_nhat).getChildCount() == 7 && items(main, R.id.id_hlistview_list_anime).getChildCount() == 7
                    && new File(Environment.getExternalStorageDirectory(), "AnimeVietsubData/load/anime hay nhat/hinh6").exists()
                    && new File(Environment.getExternalStorageDirectory(), "AnimeVietsubData/load/anime xem nhieu/hinh6").exists());
            assertEquals(0, items(main, R.id.id_hlistview_list_anime_yeu_thich).getChildCount());
        } finally {
            site.unreachable.clear();
            site.catalog.clear();
            site.catalog.addAll(all);
        }
    }

    @Test
    public void homePageLoadedAgainKeepsEachCoverWithItsAnime() throws IOException {
        // The first load leaves its cover files behind. The second load must replace them so each
        // file still matches its item.
        home();
        MainActivity again = home();
        checkList(again, R.id.id_hlistview_list_hay_nhat, "anime-hay-nhat", "anime hay nhat");
        checkList(again, R.id.id_hlistview_list_anime, "xem-nhieu-trong-ngay", "anime xem nhieu");
    }

    @Test
    public void homePageWithTheSiteUnreachableShowsTheErrorDialog() {
        // The HTTP proxy is pointed at port 1, so requests can no longer reach the site; the old
        // value is put back in the finally block.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Có lỗi phát sinh.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // The failure is also recorded in Datas.error.
            assertTrue(Datas.error);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
