/*
 * Plays one video in a full-screen VideoView and remembers how far the viewer got, keyed by the
 * intent's "name" extra, in csdl_current_video. Each time the player is prepared,
 * MessageboxCurrent either offers to resume from the saved second or goes straight to startSaving.
 * startSaving starts the SaveCurrent chain, which stores the position about once a second until
 * back is set. The end, back and pause flags tie the listeners, lifecycle callbacks and that chain
 * together. When playback completes, the record is removed and a toolbar dialog is shown.
 */
package anime.blackrosestudio.com.xemanimevietsub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Library;
import anime.blackrosestudio.com.xemanimevietsub.Fragments.dialog_toolbar_video;
import anime.blackrosestudio.com.xemanimevietsub.csdl.csdl_current_video;

public class xem_anime extends AppCompatActivity {
    private VideoView videoView;
    private MediaController mediaController;
    private Library library;
    private csdl_current_video csdlCurrentVideo;
    private View system_bar;
    /**
     * end is set on completion so SaveCurrent deletes the record instead of rewriting it, and
     * reload clears it; back stops SaveCurrent from scheduling another run.
     */
    private boolean end = false, back = false;
    /**
     * Set in onPause and cleared at the end of MessageboxCurrent, so the prepare that follows a
     * return from the background shows no second resume dialog.
     */
    private boolean pause = false;
    /**
     * Set once the SaveCurrent chain runs, so a later prepare, as after a return from the
     * background, starts no second chain.
     */
    private boolean saving = false;
    /**
     * Position in milliseconds taken in onPause; it stays 0 until the first pause, so the first
     * onResume seeks to the start.
     */
    private int stopPosition;
    private String name = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_xem_anime);
        library = new Library();
        csdlCurrentVideo = new csdl_current_video(getBaseContext());
        system_bar = getWindow().getDecorView();
        hideSystemUI();
        // Only installs the visibility listener; it does not show the bars.
        showSystemUI();
        videoView = (VideoView) findViewById(R.id.id_videoview);
        String link = getIntent().getStringExtra("link");
        String path = getIntent().getStringExtra("path");
        name = getIntent().getStringExtra("name");
        // A network link wins over a local path when both extras are present.
        if(link != null){
            Uri uri = Uri.parse(link);
            videoView.setVideoURI(uri);
        }else{
            videoView.setVideoPath(path);
        }
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.start();
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                MessageboxError();
                // Returning true marks the error as handled, so VideoView does not also call the
                // completion listener.
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Dropping the record here and setting end makes any SaveCurrent run still pending
                // delete rather than re-add it.
                csdlCurrentVideo.Delete(name);
                end = true;
                dialog_toolbar_video dialog_toolbar_video = new dialog_toolbar_video();
                dialog_toolbar_video.show(getFragmentManager(), "toolbar_video");
                dialog_toolbar_video.setCancelable(false);
                videoView.pause();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs on every prepare, including a re-prepare after returning from the
                // background.
                MessageboxCurrent();
            }
        });
        // Stores this activity in Datas so code elsewhere can reach it.
        Datas.xemAnime = this;
    }
    /**
     * Clears end before restarting so SaveCurrent goes back to saving the position.
     */
    public void reload(View v){
        end = false;
        videoView.start();
    }
    public void next(View v){

    }
    private void MessageboxCurrent(){
        // The dialog appears only when a record exists with a nonzero second and the activity is
        // not coming back from a pause. Every other case starts saving at once.
        if (csdlCurrentVideo.Find(name)) {
            final int i = csdlCurrentVideo.Query(name);
            if (i!=0&&!pause) {
                // Lets playback run until it passes the first second and then pauses it, so the
                // video waits while the dialog is open.
                Thread thread = new Thread(new ThreadCheck());
                thread.start();
                final AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
                aBuilder.setTitle(library.SetTypeface("Xem tiếp video?", "font", this));
                aBuilder.setIcon(R.mipmap.ic_launcher);
                TextView textView = new TextView(this);
                textView.setTypeface(Typeface.createFromAsset(getAssets(),"font"));
                String timexem = intToStringTimeFormat(i);
                textView.setText("\nBạn đã xem đến "+timexem+" của video này.");
                aBuilder.setView(textView);
                aBuilder.setNegativeButton(library.SetTypeface("Xem lại từ đầu", "font", this), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        videoView.start();
                        csdlCurrentVideo.Delete(name);
                        startSaving();
                    }
                });
                aBuilder.setPositiveButton(library.SetTypeface("Xem tiếp", "font", this), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        videoView.start();
                        // Saved positions are whole seconds and seekTo takes milliseconds, so 95
                        // seconds becomes seekTo(95000).
                        videoView.seekTo(i*1000);
                        startSaving();
                    }
                });
                aBuilder.setCancelable(false);
                aBuilder.show();
            }else
                startSaving();
        }else
            startSaving();
        pause = false;
    }
    private void startSaving(){
        if(!saving){
            saving = true;
            new SaveCurrent().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * Formats seconds as zero-padded minutes and seconds. For example, 125 gives phut 2 and giay
     * 5, so the result is "02 phút 05 giây". Minutes are not wrapped into hours.
     */
    private String intToStringTimeFormat(int i){
        String str;
        int phut = i/60;
        int giay = i%60;
        if(phut < 10)
            str = "0" + Integer.toString(phut) + " phút ";
        else
            str = Integer.toString(phut) + " phút ";
        if(giay < 10)
            str += "0" + Integer.toString(giay);
        else
            str += Integer.toString(giay);
        str += " giây";
        return str;
    }
    private void MessageboxError(){
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        aBuilder.setTitle(library.SetTypeface("Có lỗi phát sinh.","font",this));
        View view= LayoutInflater.from(this).inflate(R.layout.error_video,null);
        TextView help_error = (TextView) view.findViewById(R.id.id_help_error);
        help_error.setText(library.SetTypeface(help_error.getText().toString(),"font",this));
        aBuilder.setView(view);
        aBuilder.setIcon(getResources().getDrawable(R.drawable.error));
        aBuilder.setNegativeButton(library.SetTypeface("OK","font",this), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                back();
            }
        });
        aBuilder.setCancelable(false);
        aBuilder.show();
    }
    /**
     * Pauses and hides the controller first, then sets back so the SaveCurrent chain stops after
     * its next run.
     */
    public void back(){
        videoView.pause();
        mediaController.hide();
        back=true;
        finish();
        super.onBackPressed();
    }
    @Override
    public void onPause() {
        super.onPause();
        pause = true;
        // The position is read before pausing so onResume can seek back to the same spot.
        stopPosition = videoView.getCurrentPosition();
        videoView.pause();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            hideSystemUI();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
            back();
        return super.onKeyUp(keyCode, event);
    }

    private void hideSystemUI(){
        system_bar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
    private void showSystemUI(){
        // When the bars come back, for example after a swipe, the flags are cleared and the media
        // controller is shown with them.
        system_bar.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if(visibility == View.SYSTEM_UI_FLAG_VISIBLE){
                    system_bar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    mediaController.show();
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Restarts from the position stored by onPause, then re-applies immersive mode.
        videoView.seekTo(stopPosition);
        videoView.start();
        hideSystemUI();
    }
    private class ThreadCheck implements Runnable{

        @Override
        public void run() {
          // Polls without sleeping until the position reaches at least one second, then pauses
          // once and exits.
          while (true){
              if(videoView.getCurrentPosition()/1000 > 0){
                  videoView.pause();
                  break;
              }
          }
        }
    }
    /**
     * Waits about one second off the UI thread, then saves the position on the UI thread and
     * starts the next run. This repeats until back is set; startSaving starts it once.
     */
    private class SaveCurrent extends AsyncTask<String,Integer,String>{
        @Override
        protected String doInBackground(String... params) {
            synchronized (this){
                try {
                    this.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Saves whole seconds. A missing record is added even at 0, but an existing one is
            // replaced only by a nonzero value, so a fresh prepare at 0 cannot overwrite progress.
            int i = videoView.getCurrentPosition() / 1000;
            if (!end) {
                if (!csdlCurrentVideo.Find(name))
                    csdlCurrentVideo.Add(name, i);
                else {
                    if (i != 0)
                        csdlCurrentVideo.Replace(name, i);
                }
            } else if (csdlCurrentVideo.Find(name))
                csdlCurrentVideo.Delete(name);
            // The first run uses the thread pool executor and each follow-up uses execute(), which
            // keeps the one-second cycle going while back is false.
            if(!back)
                new SaveCurrent().execute();
            super.onPostExecute(s);
        }
    }

}
