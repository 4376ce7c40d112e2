/*
 * Shows one page of a paged anime listing in a grid, opened with a name extra (the title) and a
 * link extra (a page URL containing trang-N.html). get_content downloads the page and parses it
 * with regexes into names, episode labels, detail links and image URLs. It then builds the page
 * spinner once, starts one DownloadImages per image into a fresh folder and installs the grid
 * adapter. The spinner and the next and previous buttons all rewrite the trang-N part of linkpage
 * and rerun get_content, sharing count, total, listsp and the click and firts flags to stay in
 * step. Tapping a cell opens gioi_thieu_anime with that cell's name and link.
 */
package anime.blackrosestudio.com.xemanimevietsub;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import anime.blackrosestudio.com.xemanimevietsub.Adapters.image_adapter;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Library;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Randoms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class danh_sach_anime extends AppCompatActivity {
    private GridView gridView;
    private Library library = new Library();
    private Spinner spinner;
    private String linkpage;
    private Button xem_tiep, lui_lai;
    /**
     * firts swallows the first spinner callback, raised when the adapter is first installed. click
     * marks a selection made by a button, which loads its own page, so the callback skips one
     * load.
     */
    private boolean firts = true, click = false;
    /**
     * Filled only while empty, so the spinner is built from the first page load and kept across
     * all later ones.
     */
    private ArrayList list_spinner = new ArrayList();
    /**
     * count is the 1-based spinner position of the page shown. total is Spinnervalue, one more
     * than the page count, and stays 0 until a page count is parsed.
     */
    private int count = 1, total = 0;
    /**
     * Maps spinner position to page number. Position 0 is page 1, the last position is the last
     * page, and the middle pages pass through Randoms.handle; with 5 pages it holds 1, then 2, 3
     * and 4 in handled order, then 5.
     */
    private ArrayList<Integer> listsp = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danh_sach_anime);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(library.SetTypeface(getIntent().getStringExtra("name"), "font", this));

        linkpage = getIntent().getStringExtra("link");
        // The first load uses the link as given. The views found below are ready in time because
        // onPostExecute runs on the main thread, which cannot happen until onCreate returns.
        new get_content().execute(linkpage);

        gridView = (GridView) findViewById(R.id.id_gv);
        spinner = (Spinner) findViewById(R.id.id_spinner);
        xem_tiep = (Button) findViewById(R.id.id_xem_tiep);
        lui_lai = (Button) findViewById(R.id.id_lui_lai);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!firts) {
                    if (!click) {
                        // A user pick at position p loads page listsp.get(p) and sets count to p +
                        // 1. With listsp 1, 4, 3, 2, 5, position 1 loads page 4 and sets count to
                        // 2.
                        count = position + 1;
                        // replaceAll swaps everything from the first trang- to the last html for
                        // the new page, so .../trang-3.html becomes .../trang-4.html.
                        linkpage = linkpage.replaceAll("trang-(.*).html", "trang-" + String.valueOf(listsp.get(position)) + ".html");
                        new get_content().execute(linkpage);
                    } else {
                        click = false;
                    }
                } else {
                    firts = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        xem_tiep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // count stops at total - 1, the number of pages. With 5 pages (total 6), count 4
                // moves the spinner to position 4, sets count to 5 and loads listsp.get(4); at
                // count 5 nothing happens.
                if (count < total - 1) {
                    // click is set so the callback raised by this selection skips its load,
                    // leaving this handler's load as the only one.
                    spinner.setSelection(count);
                    click = true;
                    count++;
                    linkpage = linkpage.replaceAll("trang-(.*).html", "trang-" + String.valueOf(listsp.get(count - 1)) + ".html");
                    new get_content().execute(linkpage);
                }

            }
        });
        lui_lai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of next: from count 3 it selects position 1 and loads listsp.get(1), and
                // count never drops below 1.
                if (count > 1) {
                    click = true;
                    count--;
                    spinner.setSelection(count - 1);
                    linkpage = linkpage.replaceAll("trang-(.*).html", "trang-" + String.valueOf(listsp.get(count - 1)) + ".html");
                    new get_content().execute(linkpage);
                }

            }
        });

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font");
        xem_tiep.setTypeface(typeface);
        lui_lai.setTypeface(typeface);

        // Called after gridView is found because it sets the column count on it.
        setcount();


    }

    /**
     * Counts how many 175 dp cells plus a 5 dp margin fit the display width by growing Count until
     * the total overshoots, then stepping back one. At 1080 px with 350 px cells and a 10 px
     * margin, 3 cells need 1060 px and fit while 4 need 1410 px, giving 3 columns; a display
     * narrower than one cell plus the margin gives 0.
     */
    private void setcount() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int item_width = dpToPx(175);
        int fix_width = dpToPx(5);
        int Count = 0, test;
        do {
            Count++;
            int this_width = (item_width * Count) + fix_width;
            test = width - this_width;
        } while (test >= 0);
        Count--;
        gridView.setNumColumns(Count);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Columns are recomputed only for portrait or landscape, since the display width changes
        // with rotation.
        int rotation = newConfig.orientation;

        if (rotation == Configuration.ORIENTATION_PORTRAIT ||
                rotation == Configuration.ORIENTATION_LANDSCAPE) {

            setcount();

        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            finish();
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scales by the physical horizontal dpi over the 160 baseline rather than by the logical
     * density, so with xdpi 320, 175 dp gives 350 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Handles one page load. Each instance starts with empty lists and Spinnervalue 0, so a page
     * with no page links yields no page count.
     */
    private class get_content extends AsyncTask<String, Integer, String> {
        private ArrayList<String> names, links, sotap, images;
        private int Spinnervalue = 0;

        public get_content() {
            names = new ArrayList<String>();
            links = new ArrayList<String>();
            sotap = new ArrayList<String>();
            images = new ArrayList<String>();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String linkseach = params[0];
                // linkseach must contain trang-. The text before it, with www turned into m, forms
                // the pattern that finds the page links in the HTML.
                String link_delecter = linkseach.substring(0, linkseach.indexOf("trang-"));

                URL url = new URL(linkseach);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;
                StringBuffer stringBuffer = new StringBuffer();
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line + "\n");
                }
                bufferedReader.close();
                httpURLConnection.disconnect();

                //Get so trang tong
                Pattern pattern = Pattern.compile(link_delecter.replace("www", "m") + "trang-(.*).html");
                // The last match wins. If nothing matches, as on a page without page links, values
                // stays null and there is no page count.
                Matcher matcher = pattern.matcher(stringBuffer.toString());
                String values = null;
                while (matcher.find()) {
                    values = matcher.group(1);
                }
                // The last match is split on the pagelink anchor and its last piece is read. If
                // that piece contains http, the digits after its final dash plus one become
                // Spinnervalue, so a piece ending in trang-12 gives 13; otherwise the count stays
                // 0.
                String[] value = values == null ? new String[]{""} : values.split("<a class='pagelink' href=");
                String maxvalue = value[value.length - 1];
                if (maxvalue.contains("http")) {
                    Spinnervalue = Integer.parseInt(maxvalue.substring(maxvalue.lastIndexOf("-") + 1)) + 1;
                }

                //Get cac thong tin cua mon
                pattern = Pattern.compile("<p class=\"sotap_anime\">(.*)</p>");
                matcher = pattern.matcher(stringBuffer.toString());
                // Each matching line adds one episode label. Since . does not cross newlines and
                // .* is greedy, a line yields at most one label.
                while (matcher.find()) {
                    sotap.add(matcher.group(1));
                }

                Pattern pattern1 = Pattern.compile("<a href=\"(.*)\"></a>");
                Matcher matcher1 = pattern1.matcher(stringBuffer.toString());
                // The image folder is wiped on every page load, and each load gets its own
                // folder under it, so downloads still running for an earlier page write nowhere
                // that this page reads. Datas.TEMP then points at it.
                library.Delete_dir("/AnimeVietsubData/load/danh sach", true);
                File dir = library.makepath("AnimeVietsubData/load/danh sach/" + System.currentTimeMillis());
                Datas.TEMP = dir;
                while (matcher1.find()) {
                    String v = matcher1.group(1);
                    // A captured anchor counts as a listing cell only if it is not the logo and
                    // holds the title, img alt and src markers. The link is the text before the
                    // title marker, the name sits between the title and img alt markers, and the
                    // image URL is everything after src=.
                    if (!v.contains("logo.png") & v.contains("\" title=\"") & v.contains("\"><img alt=\"") & v.contains("src=\"")) {

                        String[] spvalue = v.split("\" title=\"");
                        links.add(spvalue[0]);
                        spvalue = spvalue[1].split("\"><img alt=\"");
                        names.add(spvalue[0]);
                        spvalue = v.split("src=\"");
                        // An image URL without a scheme is treated as site-relative and prefixed
                        // with the site root.
                        if (!spvalue[1].contains("://"))
                            spvalue[1] = "http://www.animevn.biz/" + spvalue[1];
                        images.add(spvalue[1]);

                    }
                }
                // The folder path is the success result; any IO failure, including the page
                // request itself, returns null instead.
                return dir.getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            library.CreateLoading("Vui lòng đợi !", "Đang tải dữ liệu...", danh_sach_anime.this);
        }

        @Override
        protected void onPostExecute(String s) {
            library.CloseLoading();
            // With a null result the toast is shown but the method carries on with empty lists, so
            // no image download starts.
            if (s == null)
                Toast.makeText(danh_sach_anime.this, library.SetTypeface("Không thể tải dữ liệu, vui lòng thử lại.", "font", danh_sach_anime.this), Toast.LENGTH_SHORT).show();
            // xao tron lai
            Randoms rd = new Randoms();
            names = rd.handle(names);
            links = rd.handle(links);
            sotap = rd.handle(sotap);
            Datas.list_image_ds = rd.handle(images);

            // set spinner
            if (list_spinner.size() == 0) {

                Randoms rds = new Randoms();
                // Middle pages 2 to N-1 are added only when there are 3 or more pages, the last
                // page only when there are 2 or more, and page 1 is always put first.
                if (Spinnervalue > 3) {
                    for (int j = 1; j < Spinnervalue - 2; j++) {
                        listsp.add(j + 1);
                    }
                    listsp = rds.handle(listsp);
                }
                if (Spinnervalue > 2)
                    listsp.add(Spinnervalue - 1);
                listsp.add(0, 1);

                total = Spinnervalue;
                // The labels run Trang 1/N to Trang N/N for N pages, one per listsp entry, so
                // spinner positions line up with listsp.
                for (int i = 1; i < Spinnervalue; i++) {
                    list_spinner.add(library.SetTypeface("Trang " + i + "/" + (Spinnervalue - 1), "font", danh_sach_anime.this));
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(danh_sach_anime.this, R.layout.custom_spinner, R.id.id_spinner_text, list_spinner);
                spinner.setAdapter(adapter);
            }

            for (int i = 0; i < Datas.list_image_ds.size(); i++) {
                // Each launch first waits 120 ms on this thread, the main one, to space out the
                // starts; 30 images hold it for about 3.6 s before the grid adapter is set below.
                synchronized (this) {
                    try {
                        wait(120);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // THREAD_POOL_EXECUTOR lets the downloads run in parallel. Each one gets the
                // shared list and its own index, which also becomes its file name after hinh.
                new DownloadImages(Datas.list_image_ds, s).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, i);
            }

            image_adapter imageAdapter = new image_adapter(names, sotap, s, danh_sach_anime.this);
            // Kept in Datas so each DownloadImages can refresh the grid when its file lands.
            Datas.imageAdapter = imageAdapter;
            gridView.setAdapter(imageAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Cells map to names and links by grid position.
                    Intent intent = new Intent(danh_sach_anime.this, gioi_thieu_anime.class);
                    intent.putExtra("name", names.get(position));
                    intent.putExtra("link", links.get(position));
                    startActivity(intent);
                }
            });
            super.onPostExecute(s);
        }
    }

    /**
     * Writes image i of its page's list to that page's folder under a name built from its index. A
     * missing image is replaced by the nophoto drawable, so every index still gets a file.
     */
    private class DownloadImages extends AsyncTask<Integer, Integer, String> {
        private List<String> images;
        private String dir;

        public DownloadImages(List<String> images, String dir) {
            this.images = images;
            this.dir = dir;
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                URL url = new URL(images.get(params[0]));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Every request carries a user agent from Datas, a fixed Host and an image Accept
                // header.
                connection.setRequestProperty("User-Agent", Datas.USERAGENT());
                connection.setRequestProperty("Host", "www.animevn.biz");
                connection.setRequestProperty("Accept", "image/webp,image/*,*/*;q=0.8");
                connection.setRequestProperty("Cookie", "PHPSESSID=str_from_server");
                InputStream inputStream = null;
                boolean error = false;
                // HttpURLConnection raises FileNotFoundException for a missing resource such as a
                // 404. Only that case falls back to nophoto; other IO errors leave through the
                // outer catch.
                try {
                    inputStream = connection.getInputStream();
                } catch (FileNotFoundException e) {
                    error = true;
                }
                byte[] buffer = new byte[5012];
                // The file is created before the response is read, so a read that fails part way
                // can leave it partly written.
                File anh = new File(dir, "hinh" + params[0]);//đặt tên hình là số thứ tự hình download về
                FileOutputStream fileOutputStream = new FileOutputStream(anh);
                int k;
                if (!error) {
                    while ((k = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, k);
                    }
                    inputStream.close();
                } else {
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.nophoto);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }
                fileOutputStream.close();
                connection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs after every attempt, successful or not, so the grid rereads its images once for
            // each finished download.
            Datas.imageAdapter.notifyDataSetChanged();
            super.onPostExecute(s);
        }
    }
}
