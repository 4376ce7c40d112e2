/*
 * Lists an anime's episodes grouped by server in an expandable list. onCreate stores the name in
 * Datas.nameanime and sets Datas.Listtap true; the home button and the back key set it false
 * again. GetAllTapandnhom downloads the link page and collects the server names in page order. It
 * then cuts the movie-part section into one chunk per server and pulls each chunk's episode titles
 * and links into two maps keyed by server name. onPostExecute builds the adapter from those three
 * collections.
 */
package anime.blackrosestudio.com.xemanimevietsub;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import anime.blackrosestudio.com.xemanimevietsub.Adapters.Custom_adapter_list_nhom;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Library;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class gioi_thieu_tap extends AppCompatActivity {
    private ExpandableListView expandableListView;
    private TextView title_ds;
    private String link;
    private Library library;
    private Custom_adapter_list_nhom customAdapterListNhom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gioi_thieu_tap);
        library =new Library();
        link = getIntent().getStringExtra("link");
        String name = getIntent().getStringExtra("name");
        Datas.nameanime = name;
        // Listtap stays true while this list is open. It is cleared only on the home button or on
        // release of the back key.
        Datas.Listtap=true;
        AdView mAdView = (AdView) findViewById(R.id.adView_2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(library.SetTypeface(name, "font", this));
        Typeface typeface = Typeface.createFromAsset(getAssets(),"font");
        title_ds = (TextView) findViewById(R.id.id_title_ds);
        expandableListView = (ExpandableListView) findViewById(R.id.id_listview_danh_Sach_nhom);
        title_ds.setTypeface(typeface,Typeface.BOLD);
        GetAllTapandnhom getAllTapandnhom = new GetAllTapandnhom();
        // Runs on the thread pool executor so the download is not queued behind other AsyncTasks.
        getAllTapandnhom.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(this).inflate(R.menu.facbook,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home) {
            Datas.Listtap = false;
            super.onBackPressed();
        }else if(item.getItemId()==R.id.id_facebook_tb){
            startActivity(library.getOpenFacebookIntent(this));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only clears the flag. super still handles the key, so back works as usual.
        if(keyCode==KeyEvent.KEYCODE_BACK){
           Datas.Listtap = false;

        }
        return super.onKeyUp(keyCode, event);
    }

    private class GetAllTapandnhom extends AsyncTask<String,Integer,String>{

        /**
         * Holds the server names in page order and is the group list of the adapter. The two maps
         * keep each server's episode titles and links at matching indexes.
         */
        private ArrayList<String> items;
        private HashMap<String,ArrayList<String>> sub_items_name;
        private HashMap<String,ArrayList<String>> sub_items_link;

        public GetAllTapandnhom() {
            items =new ArrayList<>();
            sub_items_name = new HashMap<>();
            sub_items_link = new HashMap<>();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Quotes are removed because the link scraped in gioi_thieu_anime can end with the
                // href's closing quote.
                URL url = new URL("" + link.replace("\"", "") + "");
                HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                InputStreamReader inputStreamReader = new InputStreamReader(httpUrlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";
                StringBuffer stringBuffer = new StringBuffer();
                StringBuffer htmltap = new StringBuffer();
                while ((line = bufferedReader.readLine()) != null) {
                    htmltap.append(line);
                    stringBuffer.append(line + "\n");
                }
                bufferedReader.close();
                httpUrlConnection.disconnect();
                // A page without a movie-part block, such as an anime without episodes, has no
                // groups.
                if (!stringBuffer.toString().contains("<div class=\"movie-part\">"))
                    return null;

                String regex = "<div class=\"server-name\">(.*)</div>";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(stringBuffer.toString());
                while (matcher.find()){
                    // A repeated server name gets a trailing space, so its group keeps its own
                    // episodes in the maps below.
                    String server = matcher.group(1);
                    while (items.contains(server))
                        server += " ";
                    items.add(server);
                }

                // html starts at the first movie-part block. Each pass of the loop below cuts one
                // server's chunk off its front.
                String html = stringBuffer.toString().substring(stringBuffer.toString().indexOf("<div class=\"movie-part\">"));
                for (int i =0;i<items.size();i++) {
                    ArrayList<String> list_name = new ArrayList<>();
                    ArrayList<String> list_link = new ArrayList<>();
                    String values = html.substring(0);
                    // The chunk ends 30 characters past the first "</span></div>". If that marker
                    // is at index 500, the chunk is html[0, 530). The replace removes that text,
                    // so the next pass starts on the next server.
                    int Index = values.indexOf("</span></div>")+30;
                    values = values.substring(0,Index);
                    html = html.replace(values,"");
                    regex = "<a href=\"(.*)\" class=\"ep";
                    Pattern pattern1 = Pattern.compile(regex);
                    Matcher matcher1 = pattern1.matcher(values);
                    while (matcher1.find()){
                        // Each match is split on '" title="' into the episode link at index 0 and
                        // its title at index 1.
                        String[] Sp = matcher1.group(1).split("\" title=\"");
                        // Pads a single-digit episode number that ends the title, so "tập 7"
                        // becomes "tập 07". Titles ending in "tập 12" do not match any j.
                        for (int j=0;j<10;j++){
                            if(Sp[1].endsWith("tập "+j)){
                                Sp[1] = Sp[1].replace("tập "+j,"tập 0"+j);
                            }
                        }
                        // The "Xem anime" words are dropped from the shown title.
                        list_name.add(Sp[1].replace("Xem anime", ""));
                        list_link.add(Sp[0]);
                    }
                    // Both maps are keyed by server name, which items holds once each.
                    sub_items_name.put(items.get(i),list_name);
                    sub_items_link.put(items.get(i),list_link);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The result is always null. onPostExecute works only from the collections filled
            // above.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The adapter is rebuilt from the fields on each run, so the groups follow the order
            // in which the servers were found.
            super.onPostExecute(s);
            // The adapter is built even after a failed download, with whatever groups were
            // collected, possibly none; with none the user is told.
            if (items.isEmpty())
                Toast.makeText(gioi_thieu_tap.this, library.SetTypeface("Không tải được danh sách tập.", "font", gioi_thieu_tap.this), Toast.LENGTH_SHORT).show();
            customAdapterListNhom = new Custom_adapter_list_nhom(items,sub_items_name,sub_items_link, gioi_thieu_tap.this);
            expandableListView.setAdapter(customAdapterListNhom);
        }
    }
}
