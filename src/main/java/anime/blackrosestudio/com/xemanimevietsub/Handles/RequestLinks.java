/*
 * Downloads an episode page, pulls each quality link and its label out of the player section, and
 * shows a dialog to choose one. doInBackground fills two parallel lists that onPostExecute reads
 * on the UI thread to build the list; the task's own result is always null. An entry the parser
 * cannot use keeps an empty link, and tapping it shows a message instead of playing. The dialog's
 * toggle sets the "chooser" preference, which picks the in-app player or a system app chooser.
 */
package anime.blackrosestudio.com.xemanimevietsub.Handles;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import anime.blackrosestudio.com.xemanimevietsub.Adapters.custom_adapter_list_chat_luong;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Library;
import anime.blackrosestudio.com.xemanimevietsub.R;
import anime.blackrosestudio.com.xemanimevietsub.xem_anime;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestLinks extends AsyncTask<String, Void, String> {

    private Library library = new Library();
    private Context context ;
    /**
     * Parallel lists: every path adds to both together, so index i of links is the URL for label
     * i, and the adapter and click handler share one position. An empty string marks an unplayable
     * entry.
     */
    private ArrayList<String> links = new ArrayList<>();
    private ArrayList labels = new ArrayList<>();
    public RequestLinks(Context context){
        this.context = context ;
    }
    /**
     * Results go into the fields, not the return value. A MalformedURLException or IOException is
     * printed and leaves whatever was collected so far.
     */
    @Override
    protected String doInBackground(String... strings) {
        try {
            URL url = new URL(strings[0]);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            StringBuffer buffer = new StringBuffer();
            boolean checkcode = false;
            // Keeps lines from the player-mobile marker through the serverlist marker; the break
            // follows the append, so that last line is kept. If serverlist appears first, nothing
            // is kept.
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("<div class=\"player-mobile\">")) checkcode = true;
                if (checkcode) {
                    buffer.append(line + "\n");
                }
                if (line.contains("<div class=\"serverlist\">")) break;
            }
            bufferedReader.close();
            httpURLConnection.disconnect();
            // Putting each anchor on its own line lets the pattern's .*, which cannot cross a
            // newline, match one anchor per line.
            String html = buffer.toString().replace("<a href=\"", "\n<a href=\"");
            Log.e("html", html);
            // With no chatluong marker there are no quality links, so one placeholder entry with
            // an empty link is added.
            if (!html.contains("chatluong")) {
                labels.add(library.SetTypeface("Link hỏng","font",context));
                links.add("");
                return null;
            }
            Pattern pattern = Pattern.compile("<a href=\"(.*)</a>");
            Matcher matcher = pattern.matcher(html);
            while (matcher.find()) {
                String value = matcher.group(1);
                // Group 1 starts after the href quote, so the link is the href value and the label
                // is the text after the 12-character "chatluong"> marker.
                String link = value.substring(0, value.indexOf("\"")),
                        mlabel = value.substring(value.indexOf("\"chatluong\">") + 12);
                // For "1280x720 HD", the lowercase text splits on x to "720 hd" and then on a
                // space to "720", giving "720p". Labels containing animevn, or with no x, become
                // placeholders with an empty link.
                if (mlabel.toLowerCase().contains("animevn")) {
                    mlabel = "Link hỏng";
                    link = "";
                } else if (mlabel.toLowerCase().contains("x"))
                    mlabel = mlabel.toLowerCase().split("x")[1].split(" ")[0] + "p";
                else {
                    mlabel = "Link hỏng";
                    link = "";
                }
                links.add(link);
                labels.add(library.SetTypeface(mlabel,"font",context));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if(Datas.Listtap) {
            // Nothing read, as when the page can't be reached: the user is told instead of shown
            // an empty picker.
            if (links.isEmpty()) {
                Toast.makeText(context, library.SetTypeface("Không tải được tập này, vui lòng thử lại.","font",context), Toast.LENGTH_LONG).show();
                return;
            }
            final SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // The stored flag is the inverse of the toggle: chooser false, the default, means
            // in-app playback and shows as checked.
            boolean playInApp = !sharedPreferences.getBoolean("chooser", false);
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setTitle(library.SetTypeface("Chọn chất lượng xem","font",context));
            View view = LayoutInflater.from(context).inflate(R.layout.custom_layout_chat_luong, null);
            AdView mAdView = (AdView) view.findViewById(R.id.adView_3);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            ToggleButton toggbutton = (ToggleButton) view.findViewById(R.id.id_chooser_tp);
            toggbutton.setTypeface(Typeface.createFromAsset(context.getAssets(), "font"));
            toggbutton.setChecked(playInApp);
            toggbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the toggle writes chooser=false. The click handler reads the
                    // preference at tap time, so a change applies to the next tap in the same
                    // dialog.
                    sharedPreferences.edit().putBoolean("chooser", !isChecked).commit();
                }
            });
            ListView listView = (ListView) view.findViewById(R.id.id_list_chat_luong);
            custom_adapter_list_chat_luong adapter_list_chat_luong = new custom_adapter_list_chat_luong(context, R.layout.custom_list_danh_sach_chat_luong, labels, links);
            listView.setAdapter(adapter_list_chat_luong);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (!links.get(position).isEmpty()) {
                        if (!sharedPreferences.getBoolean("chooser", false)) {
                            Intent intent = new Intent(context, xem_anime.class);
                            intent.putExtra("link", links.get(position));
                            intent.putExtra("name", Datas.namevideo);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position)));
                            intent.setDataAndType(Uri.parse(links.get(position)), "video/*");
                            context.startActivity(Intent.createChooser(intent, library.SetTypeface("Chọn phần mền phát anime","font",context)));
                        }
                    } else
                        Toast.makeText(context, library.SetTypeface("không có dữ liệu cho tập này vui lòng chọn nhóm dịch khác để xem hoặc liên hệ với chúng tôi để được trợ giúp thêm !","font",context), Toast.LENGTH_LONG).show();
                }
            });
            builder.setView(view);
            builder.setNegativeButton(library.SetTypeface("Huỷ bỏ", "font", context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {

                }
            });
            android.app.AlertDialog ad = builder.show();
            // The window exists only after show, so the width is widened to full screen
            // afterwards.
            ad.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
