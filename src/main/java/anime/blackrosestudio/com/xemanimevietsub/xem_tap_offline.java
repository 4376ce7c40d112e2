/*
 * Lists the downloaded episode files of one anime, titled from the intent's "name" extra, and
 * deletes the ones selected. The episode list Datas.tap, the adapter Datas.customListOffline and
 * the selection Datas.filedeletes1 are shared through Datas. The delete button's dialog removes
 * the selected files, rebuilds the list from Datas.diranime and hides the selection toolbar.
 * Datas.closelistoffline is false while this screen is open and is set to true when the up or back
 * button is pressed.
 */
package anime.blackrosestudio.com.xemanimevietsub;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import anime.blackrosestudio.com.xemanimevietsub.Adapters.custom_list_offline;
import anime.blackrosestudio.com.xemanimevietsub.Custom.ConvertFolderName;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Library;

import java.io.File;

public class xem_tap_offline extends AppCompatActivity {

    public RelativeLayout relativeLayout;
    public Button button;
    public ListView listview;
    public TextView textView, kcdl;
    private Library lib = new Library();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xem_tap_offline);
        android.support.v7.app.ActionBar toolbar = getSupportActionBar();
        toolbar.setTitle(lib.SetTypeface(getIntent().getStringExtra("name"), "font", this));
        toolbar.setDisplayHomeAsUpEnabled(true);
        toolbar.setDisplayShowHomeEnabled(true);
        relativeLayout = (RelativeLayout) findViewById(R.id.id_toolbar_tap);
        // The selection bar with the delete button starts hidden.
        relativeLayout.setVisibility(View.GONE);
        button = (Button)findViewById(R.id.id_xoa_tap);
        listview = (ListView)findViewById(R.id.id_list_tap);
        textView = (TextView)findViewById(R.id.id_count_select);
        kcdl = (TextView)findViewById(R.id.id_kcdl_tap);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font");
        button.setTypeface(typeface);
        textView.setTypeface(typeface);
        kcdl.setTypeface(typeface,Typeface.BOLD);
        kcdl.setVisibility(View.VISIBLE);
        Datas.xemTapOffline = this;
        Datas.closelistoffline = false;
        // The adapter is published in Datas as well as attached to the list.
        Datas.customListOffline = new custom_list_offline(this,R.layout.custom_list_download);
        listview.setAdapter(Datas.customListOffline);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagboxDelete();
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.facbook,menu);
        return super.onCreateOptionsMenu(menu);
    }
    private void reload(){
        // Rebuilds Datas.tap from Datas.diranime, keeping regular files and skipping
        // subdirectories. A new adapter is then attached so the list shows the new contents.
        Datas.tap.clear();
        File[] files = Datas.diranime.listFiles();
        if(files.length != 0){
            for(File file: files){
                if(file.isFile()){
                    Datas.tap.add(file);
                }
            }
        }
        Datas.customListOffline = new custom_list_offline(this,R.layout.custom_list_download);
        listview.setAdapter(Datas.customListOffline);
    }
    private void MessagboxDelete(){
        android.support.v7.app.AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        aBuilder.setTitle(lib.SetTypeface("Bạn có thực sự muốn xóa ?","font",getBaseContext()));
        aBuilder.setIcon(getResources().getDrawable(R.mipmap.ic_launcher));
        aBuilder.setCancelable(false);
        aBuilder.setNegativeButton(lib.SetTypeface("No","font",this),null);
        aBuilder.setPositiveButton(lib.SetTypeface("Yes","font",this), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int Countdelete = 0;
                for(File file : Datas.filedeletes1){
                    // A file that could not be deleted is neither marked nor counted.
                    if(!file.delete())
                        continue;
                    // A name that still holds ".tmp" marks an unfinished download. Its key is a
                    // space, then the anime name, then the name without ".tmp". For example,
                    // "05.tmp" for anime "X" gives " X05", which is flagged true in
                    // Datas.checkdeletedownload.
                    String name = ConvertFolderName.GetName(file.getName());
                    if(name.contains(".tmp")){
                        name = " "+getIntent().getStringExtra("name")+name.replace(".tmp","");
                        Datas.checkdeletedownload.put(name,true);
                    }
                    Countdelete++;
                }
                // The list is rebuilt and the selection cleared only after the loop, so
                // Datas.filedeletes1 is not changed while it is being walked.
                reload();
                relativeLayout.setVisibility(View.GONE);
                Datas.filedeletes1.clear();
                // The toast appears only when at least one file was actually removed.
                if(Countdelete != 0)
                    Toast.makeText(getBaseContext(),lib.SetTypeface("Xóa thành công "+Countdelete+" tập.","font",getBaseContext()),Toast.LENGTH_SHORT).show();
            }
        });
        aBuilder.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            // Flags the list as closed before leaving; super.onOptionsItemSelected still runs
            // afterwards for every item.
            Datas.closelistoffline = true;
            super.onBackPressed();
        }
        else if(item.getItemId() == R.id.id_facebook_tb)
            startActivity(lib.getOpenFacebookIntent(this));

        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is flagged here like the up button, and the default handling still runs.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            Datas.closelistoffline = true;
        return super.onKeyUp(keyCode, event);
    }


}
