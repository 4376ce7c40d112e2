/*
 * Shows the details page for one anime. onCreate reads the name and link extras, sets up the
 * views, fonts, ad and analytics event, and then starts the getinfoanime task. That task downloads
 * the page, pulls the genres, episode count, cover, year, view count, watch link and description
 * out of the HTML with regexes, and stores them in fields. onPostExecute then fills the views from
 * those fields, or finishes the screen when the fetch failed. The like toggle keeps a favorites
 * table and a cover file in step. calltap hands the scraped watch link to gioi_thieu_tap.
 */
package anime.blackrosestudio.com.xemanimevietsub;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import anime.blackrosestudio.com.xemanimevietsub.Custom.ConvertFolderName;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Library;
import anime.blackrosestudio.com.xemanimevietsub.csdl.csdl_yeu_thich;
import anime.blackrosestudio.com.xemanimevietsub.server.AnalyticsApplication;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class gioi_thieu_anime extends AppCompatActivity {
    private TextView luot_xem,chat_luong,so_tap,ten,tom_tat_noi_dung,the_loai,
            nam_san_xuat;
    private ToggleButton bt_like;
    private ImageView imageView,img_year;
    private Button xem_anime;
    private SharedPreferences sharedPreferences;
    /**
     * name comes from the intent. link, luotxem and sotap are written by the background task and
     * read on the UI thread in onPostExecute, and link is also read by calltap.
     */
    private String name,link,luotxem,sotap;
    private Library library;
    /**
     * Collects the genres joined by commas. It starts empty so onPostExecute can tell when no
     * genre was found and show a placeholder.
     */
    private String the_loai_truyen = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gioi_thieu_anime);
        // Loads the asset named "font" once and applies it to every text view below.
        // library.SetTypeface is passed the same asset name for the title and toasts.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font");
        library = new Library();
        AdView mAdView = (AdView) findViewById(R.id.adView_1);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        // The "cache" preferences keep the last link shown, under the key "gioi_thieu". That lets
        // the screen reload the same page when it is opened without a link extra.
        sharedPreferences = getSharedPreferences("cache",MODE_PRIVATE);
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Xem").setAction("Gioi thieu").build());
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        name = getIntent().getStringExtra("name");
        actionBar.setTitle(library.SetTypeface(name,"font",this));
        imageView = (ImageView) findViewById(R.id.id_image);
        luot_xem = (TextView) findViewById(R.id.id_luot_xem);
        chat_luong = (TextView) findViewById(R.id.id_chat_luong);
        so_tap = (TextView) findViewById(R.id.id_so_tap);
        ten = (TextView) findViewById(R.id.id_ten);
        tom_tat_noi_dung = (TextView) findViewById(R.id.id_tom_tat_noi_dung);
        the_loai = (TextView) findViewById(R.id.id_the_loai);
        nam_san_xuat = (TextView) findViewById(R.id.id_nam_san_xuat);
        ten = (TextView) findViewById(R.id.id_ten);
        img_year = (ImageView) findViewById(R.id.id_year_anime);
        xem_anime = (Button) findViewById(R.id.id_xem_anime);
        bt_like = (ToggleButton) findViewById(R.id.id_bt_like);
        ten.setText(name);

        luot_xem.setTypeface(typeface);
        chat_luong.setTypeface(typeface);
        so_tap.setTypeface(typeface);
        ten.setTypeface(typeface);
        tom_tat_noi_dung.setTypeface(typeface);
        the_loai.setTypeface(typeface);
        nam_san_xuat.setTypeface(typeface);
        xem_anime.setTypeface(typeface);
        bt_like.setTypeface(typeface);
        // Runs on the thread pool executor rather than the default serial one, so a long download
        // here does not wait behind other AsyncTasks in the app.
        getinfoanime getinfoanime = new getinfoanime();
        getinfoanime.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes back like the back key. Both branches still fall through to super.
        if(item.getItemId()==android.R.id.home){
            super.onBackPressed();
        }else if(item.getItemId()==R.id.id_facebook_tb){
            startActivity(library.getOpenFacebookIntent(this));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(this).inflate(R.menu.facbook,menu);
        return super.onCreateOptionsMenu(menu);
    }

    private class getinfoanime extends AsyncTask<String, Void, String> {
        Bitmap bitmap;
        int Year;
        String nsx;
        @Override
        protected void onPreExecute() {
            // The loading dialog opened here is closed in onPostExecute on both the failure path
            // and the normal path.
            library.CreateLoading("Vui lòng đợi !","Đang tải dữ liệu...",gioi_thieu_anime.this);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String link_;
                try {
                    link_ = getIntent().getStringExtra("link");
                    // Without the extra there is no link: the fallback below reads the cached one.
                    if(link_==null)
                        throw new NullPointerException("link");
                    // commit() writes synchronously. That is acceptable because this runs on the
                    // background thread.
                    sharedPreferences.edit().putString("gioi_thieu",link_).commit();

                }catch(NullPointerException e){
                    link_ = sharedPreferences.getString("gioi_thieu","http://www.animevn.biz/thong-tin-phim/nagi-no-asukara/104.html");
                }
                link_ = link_.replace("http://www.","http://m.");
                URL url = new URL("" + link_ + "");
                HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                InputStreamReader inputStreamReader = new InputStreamReader(httpUrlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";
                StringBuffer stringBuffer = new StringBuffer();
                // Each line keeps its newline, and ".*" does not cross line breaks. So each
                // pattern below matches within a single line of the page.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line + "\n");
                }
                bufferedReader.close();
                httpUrlConnection.disconnect();

                String patternStr1 = "title=\"Thể loại anime(.*)</a>";
                Pattern pattern = Pattern.compile(patternStr1);
                Matcher matcher = pattern.matcher(stringBuffer.toString());
                // The capture runs to the last "</a>" on that line. Piece 0 of the split is the
                // rest of the first tag, so the loop starts at 1. Example: "...\">Action</a>, <a
                // ...\">Drama" gives "Action,Drama". A page without genres gives none.
                String[] Values = matcher.find() ? matcher.group(1).split("\">") : new String[0];
                for (int i = 1; i < Values.length; i++) {
                    the_loai_truyen += Values[i].split("</a>")[0]+",";
                }
                if(the_loai_truyen.length()>0)
                    the_loai_truyen = the_loai_truyen.substring(0,the_loai_truyen.length()-1);

                patternStr1 = "<p class=\"sotap_anime\">(.*)</p>";
                pattern = Pattern.compile(patternStr1);
                matcher = pattern.matcher(stringBuffer.toString());
                matcher.find();
                // If the episode count is missing, group(1) throws IllegalStateException. The
                // catch below then returns null with link still unset, and the screen closes.
                sotap = matcher.group(1);

                //get Image
                patternStr1 = "<meta property=\"og:image\" content=\"(.*)\"/>";
                pattern = Pattern.compile(patternStr1);
                matcher = pattern.matcher(stringBuffer.toString());
                matcher.find();
                String url_image = matcher.group(1);
                // A relative image path gets the site root put in front of it. A value containing
                // "://" is used as is.
                if(!url_image.contains("://")){
                    url_image = "http://animevn.biz/"+url_image;
                }

                url = new URL("" + url_image + "");
                HttpURLConnection httpURLConnection;
                httpURLConnection = (HttpURLConnection) url.openConnection();
                try {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (FileNotFoundException e) {
                    // No cover: bitmap stays null and gets nophoto below.
                }
                httpURLConnection.disconnect();
                // A missing cover, or data that is no image, shows the nophoto drawable.
                if(bitmap==null)
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nophoto);
                // Published in the shared Datas.bitmap so other code can reach the cover without
                // downloading it again.
                Datas.bitmap = bitmap;

                // Takes the digits that follow the first '">' on a line ending in
                // "</a></span></p>". For example, '">2013</a></span></p>' gives "2013".
                patternStr1 = "\">(\\d+)(.*)</a></span></p>";
                pattern = Pattern.compile(patternStr1);
                matcher = pattern.matcher(stringBuffer.toString());
                matcher.find();
                nsx = matcher.group(1);
                // The year is clamped to at least 2005, so "1998" becomes "2005". A digit run too
                // long for an int also becomes "2005". The year drawables are looked up from that
                // value.
                try {
                    int year = Integer.valueOf(nsx);
                    if(year<2005){
                        nsx = "2005";
                    }
                }catch (NumberFormatException e){
                    nsx = "2005";
                }

                // Looks up a drawable named "year" plus the year, such as year2013. getIdentifier
                // gives 0 when none exists, and getDrawable(0) then throws the NotFoundException
                // handled in onPostExecute.
                Year = getBaseContext().getResources().getIdentifier("year" + nsx, "drawable", getBaseContext().getPackageName());
                patternStr1 = "<p><span class=\"info-anime\">Lượt xem :</span> <span class=\"info-anime-2\">(.*)</span></p>";
                pattern = Pattern.compile(patternStr1);
                matcher = pattern.matcher(stringBuffer.toString());
                // The view count is optional. When it is absent, luotxem stays null and
                // onPostExecute shows a placeholder instead.
                luotxem = matcher.find() ? matcher.group(1) : null;
                patternStr1 = "class=\"xemanime\" href=\"(.*)>Xem Anime</a>";
                pattern = Pattern.compile(patternStr1);
                matcher = pattern.matcher(stringBuffer.toString());
                matcher.find();
                // The capture runs up to the '>' before "Xem Anime", so it still holds the closing
                // quote of the href. gioi_thieu_tap strips quotes before opening it.
                link = matcher.group(1);
                String cut = "<div class=\"message\">";
                String noidung = stringBuffer.toString().substring(stringBuffer.toString().indexOf(cut)+cut.length()+1);
                // Html.fromHtml drops the tags and decodes entities in the text up to the first
                // "</div>". trim() then removes the surrounding whitespace.
                return Html.fromHtml(noidung.substring(0,noidung.indexOf("</div>"))).toString().trim();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                // A field that the page lacks: group(1) after a find() that matched nothing.
                e.printStackTrace();
            } catch (StringIndexOutOfBoundsException e) {
                // No description block.
                e.printStackTrace();
            }
            // Reached after any caught failure. onPostExecute tells a failed fetch apart from a
            // merely missing description by checking link.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // link is assigned last in doInBackground, so it stays null when an IOException, or a
            // field missing from the page, ended the fetch earlier. The screen then shows a toast
            // and finishes.
            if(link==null){
               Back();
               library.CloseLoading();
               return;
            }
            // Only the description is missing here. The rest of the page parsed, so the screen
            // still shows the other fields.
            if(s == null){
                s="Không tìm thấy nội dung.";
            }
            if(the_loai_truyen.isEmpty()){
                the_loai_truyen = "Không dõ";
            }
            if(luotxem==null){
                luotxem = "Không dõ";
            }

            // Favorites are keyed by the intent's link, not by the cached one. When the extra is
            // missing, the key is the empty string.
            String linkpage = getIntent().getStringExtra("link");
            if(linkpage==null){
                linkpage="";
            }
            // The favorites table is created once and shared through Datas, so later screens reuse
            // the same instance.
            if(Datas.csdlYeuThich==null){
                Datas.csdlYeuThich = new csdl_yeu_thich(gioi_thieu_anime.this);
            }

            // The state is set before the listener is attached, so restoring it here does not add
            // the entry or write the file again.
            if(Datas.csdlYeuThich.Find(linkpage)){
                bt_like.setChecked(true);
            }

            if(!Datas.dirYeuthich.exists()){
                Datas.dirYeuthich.mkdirs();
            }

            // The cover file name comes from ConvertFolderName.Convert(name). The add path and the
            // delete path use the same File object, so they always agree on the name.
            final File file = new File(Datas.dirYeuthich,ConvertFolderName.Convert(name));

            final String finalLinkpage = linkpage;
            bt_like.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking writes the cover as a JPEG at quality 100 and then adds the table
                    // row. Unchecking deletes the file if present and removes the row by link.
                    if(isChecked){
                        Toast.makeText(getBaseContext(),library.SetTypeface("Đã thêm vào danh sách yêu thích.","font",getBaseContext()),Toast.LENGTH_SHORT).show();
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Datas.csdlYeuThich.Add(name,finalLinkpage);
                    }else{
                        Toast.makeText(getBaseContext(),library.SetTypeface("Đã xóa khỏi danh sách yêu thích.","font",getBaseContext()),Toast.LENGTH_SHORT).show();
                        if(file.exists()){
                            file.delete();
                        }
                        Datas.csdlYeuThich.Delete(finalLinkpage);
                    }
                }
            });
            // A click toggles the button before the click listener runs, so the checked listener
            // above has already updated the table when SetData refreshes the favorites list.
            bt_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Datas.fragmentYeuThich.SetData();
                }
            });



            library.CloseLoading();
            // Removes the U+FFFC object-replacement characters that Html.fromHtml leaves where
            // images were.
            s = s.replaceAll("\ufffc","");
            so_tap.setText(" " + sotap + " ");
            // The layout's label text is kept and the value is appended to it. The color span
            // covers only the label, from 0 to its length before the append.
            nam_san_xuat.setText(library.SetColorSpan(nam_san_xuat.getText().toString() + nsx, 0, nam_san_xuat.getText().length(), gioi_thieu_anime.this));
            try {
                // Year is 0 when no drawable matched, and getDrawable then throws, which leads to
                // the year2005 fallback.
                img_year.setImageDrawable(getBaseContext().getResources().getDrawable(Year));
            } catch (Resources.NotFoundException e) {
                // A year with no icon, such as one after the newest, shows the year2005 icon.
                img_year.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.year2005));
            }
            tom_tat_noi_dung.setText(library.SetColorSpan(tom_tat_noi_dung.getText().toString() + s, 0, tom_tat_noi_dung.getText().length(), gioi_thieu_anime.this));
            the_loai.setText(library.SetColorSpan(the_loai.getText().toString() + the_loai_truyen, 0, the_loai.getText().length(), gioi_thieu_anime.this));            luot_xem.setText(" " + luotxem + " Xem ");
            // bitmap is never null here, because doInBackground falls back to the nophoto
            // drawable.
            imageView.setImageBitmap(bitmap);
            super.onPostExecute(s);
        }

        /**
         * Shows a long toast and then closes the screen. onPostExecute calls it when the watch
         * link could not be scraped.
         */
        private void Back() {
            Toast.makeText(getBaseContext(), library.SetTypeface("Không thể tìm thấy nội dụng mô tả,bạn có thể liên hệ với chúng tôi để báo lỗi anime.", "font", getBaseContext()), Toast.LENGTH_LONG).show();
            finish();
        }
    }
    /**
     * Opens the episode list for the watch link scraped by the task. Before the task finishes,
     * link is still null.
     */
    public void calltap(View view) {
        Intent intent = new Intent(getBaseContext(),gioi_thieu_tap.class);
        intent.putExtra("name",name);
        intent.putExtra("link",link);
        startActivity(intent);
    }
}
