/*
 * Builds a home screen of three horizontal anime lists plus a shared genre list, filled by
 * scraping HTML pages over HTTP. onCreateView inflates the layout, wires the buttons and item
 * clicks, and then starts GetHomeContent on the thread pool. GetHomeContent reads the home page
 * and two listing pages and uses regexes to pull out names, episode labels, year icons, detail
 * links and thumbnail URLs. It writes these into per-section fields and into the static Datas
 * lists, then binds the adapters on the UI thread and queues one DownloadImages per thumbnail.
 * Each download saves a file named "hinh" plus its index in that section's folder and then
 * refreshes all three adapters.
 */
package anime.blackrosestudio.com.xemanimevietsub.Fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import anime.blackrosestudio.com.xemanimevietsub.Adapters.hlistview_list_anime;
import anime.blackrosestudio.com.xemanimevietsub.Adapters.hlistview_list_hay_nhat;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Library;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Randoms;
import anime.blackrosestudio.com.xemanimevietsub.R;
import anime.blackrosestudio.com.xemanimevietsub.danh_sach_anime;
import anime.blackrosestudio.com.xemanimevietsub.gioi_thieu_anime;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class fragment_trang_chu extends Fragment {
    ////***************************Strings*******************************////////
    private String dir_1, dir_2;
    ////***************************TextView*******************************////////
    private TextView title_anime_hay_nhat, title_anime_xem_nhieu, title_top_anime_duoc_yeu_Thich;
    ////***************************Button*******************************////////
    private Button xem_them_1, xem_them_2, xem_them_3;
    ////***************************HListView*******************************////////
    private HListView hlistview_list_anime_yeu_thich, hlistview_xem_nhieu, hlistview_hay_nhat;
    ////***************************ScollView*******************************////////
    private ScrollView scrollView;
    ////***************************Library*******************************////////
    private Library library = new Library();
    ////***************************ArrayList*******************************////////
    public ArrayList link_the_loai = new ArrayList();
    /**
     * Genre detail links and their typeface-styled labels, filled together by the home-page parse
     * so that index i of one matches index i of the other. onPostExecute publishes both into
     * Datas, and the genre click handler relies on that alignment.
     */
    public ArrayList list_the_loai = new ArrayList();

    /**
     * First section, parsed from the home page. Clicks on hlistview_hay_nhat read names and Links
     * by position, so these lists must line up with the adapter's rows.
     */
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> Views = new ArrayList<>();
    private ArrayList<String> SoTap = new ArrayList<>();
    private ArrayList<String> Links = new ArrayList<>();

    /**
     * Second section, taken from the first listing page (pass i == 0). doInBackground replaces
     * these lists as a whole rather than adding to them.
     */
    private ArrayList<String> names_1 = new ArrayList<>();
    private ArrayList<String> Views_1 = new ArrayList<>();
    private ArrayList<String> SoTap_1 = new ArrayList<>();
    private ArrayList<String> Links_1 = new ArrayList<>();

    /**
     * Third section, taken from the second listing page (pass i == 1). It is replaced as a whole,
     * like the _1 lists.
     */
    private ArrayList<String> names_2 = new ArrayList<>();
    private ArrayList<String> Views_2 = new ArrayList<>();
    private ArrayList<String> SoTap_2 = new ArrayList<>();
    private ArrayList<String> Links_2 = new ArrayList<>();
    /**
     * Drawable resource ids found by the name "year" plus a year. getIdentifier returns 0 when no
     * drawable of that name exists.
     */
    private ArrayList<Integer> iconyears = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_trang_chu, container, false);
        ////***************************TextView*******************************////////
        title_anime_hay_nhat = (TextView) view.findViewById(R.id.id_title_anime_hay_nhat);
        title_anime_xem_nhieu = (TextView) view.findViewById(R.id.id_title_anime_xem_nhieu);
        title_top_anime_duoc_yeu_Thich = (TextView) view.findViewById(R.id.id_title_anime_yeu_thich);

        ////***************************HListView*******************************////////
        hlistview_hay_nhat = (HListView) view.findViewById(R.id.id_hlistview_list_hay_nhat);
        hlistview_xem_nhieu = (HListView) view.findViewById(R.id.id_hlistview_list_anime);

        ////***************************Button*******************************////////
        xem_them_1 = (Button) view.findViewById(R.id.id_xem_them_1);
        xem_them_2 = (Button) view.findViewById(R.id.id_xem_them_2);
        xem_them_3 = (Button) view.findViewById(R.id.id_xem_them_3);
        // Each of the three buttons opens danh_sach_anime with a display name and the first page
        // of a listing URL, passed as the "name" and "link" extras. The intent is built from
        // Datas.context, not from getActivity().
        xem_them_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Datas.context, danh_sach_anime.class);
                intent.putExtra("name", "Hay nhất");
                intent.putExtra("link", "http://www.animevn.biz/danh-sach/anime-hay-nhat/trang-1.html");
                startActivity(intent);
            }
        });
        xem_them_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Datas.context, danh_sach_anime.class);
                intent.putExtra("name", "Xem nhiều");
                intent.putExtra("link", "http://www.animevn.biz/danh-sach/xem-nhieu-trong-ngay/trang-1.html");
                startActivity(intent);
            }
        });
        xem_them_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Datas.context, danh_sach_anime.class);
                intent.putExtra("name", "Yêu thích");
                intent.putExtra("link", "http://www.animevn.biz/danh-sach/anime-yeu-thich/trang-1.html");
                startActivity(intent);
            }
        });

        ////***************************ScollView*******************************////////
        scrollView = (ScrollView) view.findViewById(R.id.id_scrollview);
        // Keeps the outer scroll view at the top when the fragment is created.
        scrollView.smoothScrollTo(0, 0);

        ////***************************HListView*******************************////////
        hlistview_list_anime_yeu_thich = (HListView) view.findViewById(R.id.id_hlistview_list_anime_yeu_thich);
        ////*******onclick*********////////
        hlistview_list_anime_yeu_thich.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), gioi_thieu_anime.class);
                intent.putExtra("name", names_2.get(position));
                intent.putExtra("link", Links_2.get(position));
                startActivity(intent);
            }
        });
        hlistview_xem_nhieu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), gioi_thieu_anime.class);
                intent.putExtra("name", names_1.get(position));
                intent.putExtra("link", Links_1.get(position));
                startActivity(intent);
            }
        });
        hlistview_hay_nhat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), gioi_thieu_anime.class);
                intent.putExtra("name", names.get(position));
                intent.putExtra("link", Links.get(position));
                startActivity(intent);
            }
        });
        ////***************************Typeface*******************************////////
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font");
        title_anime_hay_nhat.setTypeface(typeface);
        title_anime_xem_nhieu.setTypeface(typeface);
        xem_them_1.setTypeface(typeface);
        xem_them_2.setTypeface(typeface);
        xem_them_3.setTypeface(typeface);
        title_top_anime_duoc_yeu_Thich.setTypeface(typeface);
        ////***************************GetHomeContent*******************************////////
        GetHomeContent getHomeContent = new GetHomeContent();
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        getHomeContent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    /**
     * Sets the shared Datas.error flag and then shows a dialog with a styled title, body and
     * button. The button's listener is null, so a tap only dismisses the dialog.
     */
    private void MessageboxError() {
        Datas.error = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(library.SetTypeface("Có lỗi phát sinh.", "font", getActivity()));
        TextView textView = new TextView(getActivity());
        textView.setText(library.SetTypeface("Bạn nhận được thông báo này có nghĩa là bạn đang gặp 1 trong các sự cố sau đây :\n1. máy của bạn chưa được kết nối mạng hoặc mạng có vấn đề.\n2. có thể do server của chúng tôi đang quá tải trong trường hợp này thì chỉ diễn ra trong khoảng 15p sẽ bình thường trở lại.",
                "font", getActivity()));
        textView.setGravity(Gravity.CENTER);
        builder.setView(textView);
        builder.setPositiveButton(library.SetTypeface("Đã hiểu", "font", getActivity()), null);
        builder.show();
    }

    private class GetHomeContent extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // The loading dialog opened here stays up until onPostExecute calls CloseLoading.
            library.CreateLoading("Vui lòng đợi !", "Đang tải dữ liệu...", getActivity());
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The page is read line by line and a "\n" is appended to each line. Since "." in
                // these patterns does not match line breaks, each greedy (.*) stays within one
                // source line but extends to the last match on that line.
                URL url = new URL("http://animevn.biz/");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("USER-AGENT", Datas.USERAGENT());

                InputStreamReader isw = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(isw);
                String data;
                StringBuffer stringBuffer = new StringBuffer();
                while ((data = bufferedReader.readLine()) != null) {
                    stringBuffer.append(data + "\n");
                }
                bufferedReader.close();
                urlConnection.disconnect();

                // A reload starts the image lists afresh, so they follow this load's names.
                Datas.hlist1.clear();
                Datas.hlist2.clear();
                Datas.hlist3.clear();
                // A group holds the image path followed by its attributes. For example, a.jpg"
                // class="post-thumb" alt="Title" title="Title splits into the link a.jpg and the
                // name Title. A path with no "://" gets the site prefix. hlist1 and names each
                // gain one entry per accepted match, up to 10.
                Pattern pattern = Pattern.compile("<img src=\"(.*)\"/>");
                Matcher matcher = pattern.matcher(stringBuffer.toString());
                int CountIndex = 0;
                // The folder is deleted and recreated so that images from an earlier load do not
                // stay. Datas.dir1 is where DownloadImages writes this section's files.
                library.Delete_dir("/AnimeVietsubData/load/anime hay nhat", true);
                Datas.dir1 = library.makepath("AnimeVietsubData/load/anime hay nhat");
                while (matcher.find()) {
                    String name = matcher.group(1);
                    if (name.contains("\" class=\"post-thumb\"") && CountIndex < 10) {
                        String link_image = name.split("\" class=\"post-thumb\" alt=\"")[0];
                        if (!link_image.contains("://"))
                            link_image = "http://www.animevn.biz/" + link_image;
                        Datas.hlist1.add(link_image);
                        names.add(name.split("\" class=\"post-thumb\" alt=\"")[1].split("\" title=\"")[0]);
                        CountIndex++;
                    }
                }

                CountIndex = 0;
                pattern = Pattern.compile("<p class=\"luotxem-slide\">(.*)</p>");
                matcher = pattern.matcher(stringBuffer.toString());
                // Adds the same fixed text once for each view-counter element found, up to 10.
                // Views therefore matches the number of counters, not their values.
                while (matcher.find() && CountIndex < 10) {
                    Views.add("??? xem");
                    CountIndex++;
                }

                pattern = Pattern.compile("\">(.*)</span>");
                matcher = pattern.matcher(stringBuffer.toString());
                CountIndex = 0;
                // CountIndex goes up only for span texts that contain the episode word in either
                // letter case, so the first 10 such spans are kept and all others are skipped.
                while (matcher.find() && CountIndex < 10) {
                    if (matcher.group(1).contains("Tập") || matcher.group(1).contains("tập")) {
                        SoTap.add(matcher.group(1));
                        CountIndex++;
                    }
                }

                CountIndex = 0;
                pattern = Pattern.compile("<span class=\"(.*)\"></span>");
                matcher = pattern.matcher(stringBuffer.toString());
                while (matcher.find() && CountIndex < 10) {
                    // Only span classes containing "year" count. The text after the first "-" is
                    // parsed as the year: "year-2012" gives 2012 and the drawable "year2012". A
                    // year below 2005 becomes 2005, and text that is not a number also falls back
                    // to 2005.
                    if (matcher.group(1).toLowerCase().contains("year")) {
                        int year = 2005;
                        try {
                            year = Integer.valueOf(matcher.group(1).split("-")[1].trim());
                            if (year < 2005)
                                year = 2005;
                        } catch (NumberFormatException e) {
                            year = 2005;
                        }
                        iconyears.add(getActivity().getResources().getIdentifier("year" + year, "drawable", getActivity().getPackageName()));
                        CountIndex++;
                    }
                }


                // No cap applies here, so every genre link on the page is kept. For the value
                // the-loai/action.html" title="Action">Action, the link is the part before the
                // title attribute and the label is the text after the first ">".
                pattern = Pattern.compile("<li><a href=\"(.*)</a></li>");
                matcher = pattern.matcher(stringBuffer.toString());
                while (matcher.find()) {
                    String value = matcher.group(1);
                    if (value.contains("the-loai")) {
                        link_the_loai.add(value.split("\" title=\"")[0]);
                        list_the_loai.add(library.SetTypeface(value.substring(value.indexOf(">") + 1), "font", getActivity()));
                    }
                }

                // These detail links feed Links, which the first list's item clicks use. Their
                // order follows the page, just like names.
                pattern = Pattern.compile("<a class=\"item\" href=\"(.*)\" title=\"");
                matcher = pattern.matcher(stringBuffer.toString());
                CountIndex = 0;
                while (matcher.find() && CountIndex < 10) {
                    Links.add(matcher.group(1));
                    CountIndex++;
                }

                String url_, path;
                // Two passes over two listing pages. Each pass collects into fresh local lists and
                // assigns them to the _1 or _2 fields only at the end. This request sends a fixed
                // browser user agent, while the home request uses Datas.USERAGENT().
                for (int i = 0; i < 2; i++) {
                    ArrayList<String> names_, Views_, SoTap_, Links_;
                    names_ = new ArrayList<>();
                    Views_ = new ArrayList<>();
                    SoTap_ = new ArrayList<>();
                    Links_ = new ArrayList<>();
                    if (i == 0) {
                        url_ = "http://www.animevn.biz/danh-sach/xem-nhieu-trong-ngay";
                        path = "AnimeVietsubData/load/anime xem nhieu";
                    } else {
                        url_ = "http://www.animevn.biz/danh-sach/anime-yeu-thich";
                        path = "AnimeVietsubData/load/anime yeu thich";
                    }
                    url = new URL(url_);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("USER-AGENT", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:40.0) Gecko/20100101 Firefox/40.1");
                    isw = new InputStreamReader(urlConnection.getInputStream());
                    bufferedReader = new BufferedReader(isw);
                    stringBuffer = new StringBuffer();
                    while ((data = bufferedReader.readLine()) != null) {
                        stringBuffer.append(data + "\n");
                    }
                    bufferedReader.close();
                    urlConnection.disconnect();

                    CountIndex = 0;
                    // The patterns below are shared by both listing pages, and each keeps at most
                    // 10 matches.
                    pattern = Pattern.compile("<p class=\"luotxem-home\">(.*)</p>");
                    matcher = pattern.matcher(stringBuffer.toString());
                    while (matcher.find() && CountIndex < 10) {
                        Views_.add("??? xem");
                        CountIndex++;
                    }

                    pattern = Pattern.compile("<h2>(.*)</h2>");
                    matcher = pattern.matcher(stringBuffer.toString());
                    CountIndex = 0;
                    while (matcher.find() && CountIndex < 10) {
                        names_.add(matcher.group(1));
                        CountIndex++;
                    }

                    pattern = Pattern.compile("<span class=\"status\" title=\"Số tập anime\">(.*)</span>");
                    matcher = pattern.matcher(stringBuffer.toString());
                    CountIndex = 0;
                    while (matcher.find() && CountIndex < 10) {
                        SoTap_.add(matcher.group(1));
                        CountIndex++;
                    }

                    pattern = Pattern.compile("<a href=\"(.*)\" class=\"doTooltip");
                    matcher = pattern.matcher(stringBuffer.toString());
                    CountIndex = 0;
                    while (matcher.find() && CountIndex < 10) {
                        // The greedy group can run past the href into later attributes, so
                        // everything from the title attribute on is cut off.
                        String link = matcher.group(1).split("\" title=\"")[0];
                        Links_.add(link);
                        CountIndex++;
                    }

                    pattern = Pattern.compile("<img class=\"lazy post-thumb\" src=\"(.*)\" data-");
                    matcher = pattern.matcher(stringBuffer.toString());
                    CountIndex = 0;
                    // The section folder is reset before the image URLs are collected. hlist2 and
                    // hlist3 start empty for each load because they were cleared at the top.
                    library.Delete_dir("/" + path, true);
                    File dir = library.makepath(path);
                    while (matcher.find() && CountIndex < 10) {
                        String link_image = matcher.group(1);
                        if (!link_image.contains("://"))
                            link_image = "http://www.animevn.biz/" + link_image;
                        if (i == 0)
                            Datas.hlist2.add(link_image);
                        else
                            Datas.hlist3.add(link_image);
                        CountIndex++;
                    }

                    // Each list, and later the section's image list, is passed separately through
                    // the same Randoms instance, and the returned list replaces the original.
                    Randoms rd = new Randoms();
                    names_ = rd.handle(names_);
                    SoTap_ = rd.handle(SoTap_);
                    Views_ = rd.handle(Views_);
                    Links_ = rd.handle(Links_);

                    // dir_1 and dir_2 give the adapters their folder paths, and Datas.dir2 and
                    // Datas.dir3 give the download paths. Both name the folder that was just
                    // reset.
                    if (i == 0) {
                        names_1 = names_;
                        SoTap_1 = SoTap_;
                        Links_1 = Links_;
                        Views_1 = Views_;
                        dir_1 = dir.getPath();
                        Datas.dir2 = dir;
                        Datas.hlist2 = rd.handle((ArrayList) Datas.hlist2);
                    } else {
                        names_2 = names_;
                        SoTap_2 = SoTap_;
                        Links_2 = Links_;
                        Views_2 = Views_;
                        dir_2 = dir.getPath();
                        Datas.dir3 = dir;
                        Datas.hlist3 = rd.handle((ArrayList) Datas.hlist3);
                    }
                }
            } catch (MalformedURLException ex) {
                // A malformed URL returns null, the same value as success, so only the
                // empty-first-list check in onPostExecute reports it. An IOException returns its
                // text instead, and any non-null result counts as a failure.
                ex.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                // A page that failed leaves its lists empty or short.
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Datas.listView is a list outside this fragment's layout, and its genre adapter is
            // built from these two lists.
            Datas.list_the_loai = list_the_loai;
            Datas.link_the_loai = link_the_loai;
            // The lists are passed through Randoms only when the home page produced names. An
            // empty home result is left as it is and shown as an error below.
            if (names.size() != 0) {
                final Randoms rd = new Randoms();
                names = rd.handle(names);
                SoTap = rd.handle(SoTap);
                Links = rd.handle(Links);
                Views = rd.handle(Views);
                iconyears = rd.handle(iconyears);
                Datas.hlist1 = rd.handle((ArrayList) Datas.hlist1);
            }

            // A click passes the shown label as "name" and link_the_loai at the same position as
            // "link", which relies on the two genre lists staying aligned.
            ArrayAdapter<String> arr = new ArrayAdapter<>(getActivity(), R.layout.custom_text_list, R.id.id_Custom_text_list, list_the_loai);
            Datas.listView.setAdapter(arr);
            Datas.listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), danh_sach_anime.class);
                    intent.putExtra("name", parent.getItemAtPosition(position).toString());
                    intent.putExtra("link", link_the_loai.get(position).toString());
                    startActivity(intent);
                }
            });
            library.CloseLoading();

            hlistview_list_anime hlistviewListAnime;
            hlistview_list_anime hlistviewListAnime1;
            // The first adapter gets names, Views, SoTap and iconyears but no folder. The other
            // two take Views before names and get their section folder paths.
            hlistview_list_hay_nhat hlistviewListHayNhat = new hlistview_list_hay_nhat(getActivity(), R.layout.hlistview_list_hay_nhat, names, Views, SoTap, iconyears);
            hlistview_hay_nhat.setAdapter(hlistviewListHayNhat);
            hlistviewListAnime = new hlistview_list_anime(getActivity(), R.layout.hlistview_list_anime, Views_1, names_1, SoTap_1, dir_1);
            hlistview_xem_nhieu.setAdapter(hlistviewListAnime);
            hlistviewListAnime1 = new hlistview_list_anime(getActivity(), R.layout.hlistview_list_anime, Views_2, names_2, SoTap_2, dir_2);
            hlistview_list_anime_yeu_thich.setAdapter(hlistviewListAnime1);

            // doInBackground returns null unless a page failed to load. With no first list
            // nothing is shown; on a later page's failure the lists that came are still shown.
            if (hlistviewListHayNhat.getCount() == 0) {
                library.CloseLoading();
                MessageboxError();
            } else {
                // A failed listing page still leads to downloads for the sections that were
                // filled, after the error dialog is shown.
                if (s != null)
                    MessageboxError();
                // Reads indexes 0..9 of hlist1, hlist2 and hlist3, as far as each goes. Parsing
                // caps each at 10.
                for (int i = 0; i < 10; i++) {
                    // wait needs this task's monitor, which is why the synchronized block is
                    // there. Each of the 10 rounds pauses 200 ms before queuing, about 2 seconds
                    // in all on the thread that runs onPostExecute.
                    synchronized (this) {
                        try {
                            wait(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Image i of a section is saved as "hinh" plus i in that section's folder, so
                    // i = 3 writes to dir1/hinh3. The size checks skip sections that have fewer
                    // than 10 URLs.
                    if (i < Datas.hlist1.size())
                    new DownloadImages(hlistviewListHayNhat, hlistviewListAnime, hlistviewListAnime1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{Datas.hlist1.get(i), Datas.dir1.getPath() + "/hinh" + i});
                    if (i < Datas.hlist2.size())
                    new DownloadImages(hlistviewListHayNhat, hlistviewListAnime, hlistviewListAnime1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{Datas.hlist2.get(i), Datas.dir2.getPath() + "/hinh" + i});
                    if (i < Datas.hlist3.size())
                    new DownloadImages(hlistviewListHayNhat, hlistviewListAnime, hlistviewListAnime1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{Datas.hlist3.get(i), Datas.dir3.getPath() + "/hinh" + i});
                }
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Downloads one image to one file. The task keeps the three adapters only so it can refresh
     * them afterwards, since it does not record which section it wrote to.
     */
    private class DownloadImages extends AsyncTask<String[], Integer, String> {
        private hlistview_list_hay_nhat hlistviewListHayNhat;
        private hlistview_list_anime hlistviewListAnime, hlistviewListAnime1;

        public DownloadImages(hlistview_list_hay_nhat hlistView_list_hay_nhat, hlistview_list_anime hlistView_list_anime, hlistview_list_anime hlistView_list_anime_1) {
            hlistviewListHayNhat = hlistView_list_hay_nhat;
            hlistviewListAnime = hlistView_list_anime;
            hlistviewListAnime1 = hlistView_list_anime_1;
        }

        @Override
        protected String doInBackground(String[]... params) {
            try {
                // params[0] is the two-element array of URL and target path built in the loop
                // above.
                URL url = new URL(params[0][0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", Datas.USERAGENT());
                urlConnection.setRequestProperty("Host", "www.animevn.biz");
                urlConnection.setRequestProperty("Accept", "image/webp,image/*,*/*;q=0.8");
                urlConnection.setRequestProperty("Cookie", "PHPSESSID=str_from_server");

                InputStream inputStream;
                boolean check = false;
                // HttpURLConnection throws FileNotFoundException from getInputStream for a
                // not-found response. The error stream is then taken only so that it is closed at
                // the end.
                try {
                    inputStream = urlConnection.getInputStream();
                } catch (FileNotFoundException ex) {
                    check = true;
                    inputStream = urlConnection.getErrorStream();
                }

                byte[] bytes = new byte[1024];
                FileOutputStream outputStream = new FileOutputStream(params[0][1]);
                int Count;
                if (!check) {
                    // Copies the body in chunks of up to 1024 bytes. read returns -1 at the end of
                    // the stream.
                    while ((Count = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, Count);
                    }
                } else {
                    // Image not found on the server: save the bundled placeholder instead
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.nophoto);
                    // The placeholder is written as JPEG at quality 100 to the same target path
                    // that the download would have used.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                }

                outputStream.close();
                urlConnection.disconnect();
                inputStream.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // All three adapters are refreshed after every file, so one list refreshes up to 30
            // times during a full load.
            hlistviewListHayNhat.notifyDataSetChanged();
            hlistviewListAnime.notifyDataSetChanged();
            hlistviewListAnime1.notifyDataSetChanged();
            super.onPostExecute(s);
        }
    }
}
