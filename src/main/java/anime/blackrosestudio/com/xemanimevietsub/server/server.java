/*
 * Reads the "Server" node from a Firebase database and compares its published version numbers with
 * this build's fixed version. From that it either shows one blocking dialog or opens MainActivity.
 * The value listener parses the snapshot and picks at most one MsgBox call per callback. Depending
 * on its flags, a dialog's buttons open a link, reopen the dialog, end the process or call
 * StartApp. If the read is cancelled, the app starts without any checks.
 */
package anime.blackrosestudio.com.xemanimevietsub.server;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Library;
import anime.blackrosestudio.com.xemanimevietsub.MainActivity;
import anime.blackrosestudio.com.xemanimevietsub.R;
import anime.blackrosestudio.com.xemanimevietsub.banner;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import java.util.Map;

public class server {
    private Context context;
    private banner banner;
    private Library library = new Library();
    /**
     * Set once a dialog has been chosen, so the later checks in the callback are skipped and the
     * callback does not call StartApp itself.
     */
    private boolean chooser = false;
    public server(Context context,banner banner) {
        this.context = context;
        this.banner = banner;
    }
    public void GetServer(){
        // The Firebase client needs the Android context before any Firebase reference is created.
        Firebase.setAndroidContext(context);
        final Firebase froot = new Firebase("https://YOUR_FIREBASE_APP.firebaseio.com/");
        final Firebase Server = froot.child("Server");
        Server.addValueEventListener(new com.firebase.client.ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each key is read with a fixed cast, so the node must hold every one of them with
                // the matching type.
                Map<String,Object> contents = dataSnapshot.getValue(Map.class);
                String baotri = (String) contents.get("baotri");
                String link = (String) contents.get("link");
                int phienban = (Integer) contents.get("phienban");
                int phienbancu = (Integer) contents.get("phienbancu");
                boolean taibangchplay = (boolean) contents.get("taibangchplay");
                String thongbao = (String) contents.get("thongbao");
                String thongbaopbcu = (String) contents.get("thongbaopbcu");
                boolean tinhtrang = (boolean) contents.get("tinhtrang");
                boolean batthongbao = (boolean) contents.get("batthongbao");
                String nhacnhopbcu = (String) contents.get("nhacnhopbcu");
                boolean batnhacnhopbcu = (boolean) contents.get("batnhacnhopbcu");
                // A shared static that other code reads after this callback.
                Datas.post = (String) contents.get("post");
                // Compare the versions published on the server against this build
                int this_version = 11;
                // Example with this_version 11: phienban 12 and phienbancu 12 give a forced dialog
                // with only Yes. With phienbancu 10 and batnhacnhopbcu true, a Yes/No reminder
                // appears instead. If phienban is 11 or lower, neither dialog is shown.
                if(phienban > this_version) {
                    if (phienbancu > this_version) {
                        MsgBox(thongbaopbcu, true, false, link, taibangchplay,true);
                        chooser = true;
                    }
                    else if(batnhacnhopbcu) {
                        MsgBox(nhacnhopbcu,true,true,link,taibangchplay,true);
                        chooser = true;
                    }
                }
                // The maintenance dialog uses action false and exit true, so its Yes button closes
                // the app.
                if(!tinhtrang && !chooser) {
                    MsgBox(baotri,false,false,link,false,true);
                    chooser = true;
                }
                if(batthongbao && !chooser) {
                    // With action and exit both false, Yes on this notice simply starts the app.
                    MsgBox(thongbao,false,false,link,false,false);
                    chooser = true;
                }
                if(!chooser)
                    StartApp();
                // Disconnects after the first value is handled, so later server changes are not
                // acted on while offline.
                Firebase.goOffline();
                froot.goOffline();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                StartApp();
            }
        });
    }
    /**
     * action makes Yes open link_; yesno adds a No button; chplay turns link_ into a store URI;
     * exit combined with !action makes Yes end the process.
     */
    private void MsgBox(final String msg, final boolean action, final boolean yesno, final String link_, final boolean chplay, final boolean exit) {
        AlertDialog.Builder abBuilder = new AlertDialog.Builder(context);
        abBuilder.setTitle(library.SetTypeface("Thông báo !", "font",context));
        abBuilder.setIcon(context.getResources().getDrawable(R.mipmap.ic_launcher));
        // Not cancelable, so the user must press a button for the flow to continue.
        abBuilder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.error_video, null);
        TextView textView =  (TextView) view.findViewById(R.id.id_help_error);
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "font"));
        textView.setText(msg);
        abBuilder.setView(view);
        // Only the optional reminder has a No button, and No lets the user go on into the app.
        if(yesno) {
            abBuilder.setNegativeButton(library.SetTypeface("No", "font",context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StartApp();
                }
            });
        }
        abBuilder.setPositiveButton(library.SetTypeface("Yes", "font",context), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(action) {
                    String link = link_;
                    if(chplay)
                        link = "market://details?id=" + link;
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(link));
                        context.startActivity(browserIntent);
                    }catch (Exception e){
                        // Nothing opens the link: the user is told and asked again.
                        Toast.makeText(context, library.SetTypeface("Không thể mở liên kết.", "font", context), Toast.LENGTH_LONG).show();
                        // The dialog closes after the click, so it is built and shown again with
                        // the same arguments.
                        MsgBox(msg, action, yesno, link_, chplay, exit);
                    }
                }
                // In the calls made here, only the maintenance dialog reaches this branch; it
                // exits instead of starting the app.
                if(exit && !action) {
                    banner.moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    banner.finish();
                    System.exit(0);
                }
                else
                    if(!action)
                        StartApp();

            }
        });
        abBuilder.show();
    }
    private void StartApp(){
        // The intent is built with the banner activity as its context but started through the
        // stored context.
        Intent intent = new Intent(banner,MainActivity.class);
        context.startActivity(intent);
    }
}
