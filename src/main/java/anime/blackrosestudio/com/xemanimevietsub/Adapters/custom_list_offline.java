/*
 * Lists the episode files held in Datas.tap, one row each, and shows each row's download state. It
 * finds the state by looking up the episode's download ID in Datas.IDDownloads and querying the
 * system DownloadManager. Tapping a row opens a finished episode in the in-app player or a
 * chooser, depending on the "chooser" setting. Ticking a row's box adds its file to
 * Datas.filedeletes1 and keeps Datas.count1 and the selection bar in step. When the "auto" setting
 * is on, a background task redraws the list about every two seconds until Datas.closelistoffline
 * turns true. List and selection state live in static fields of Datas, so the constructor clears
 * the selection before any row is drawn.
 */
package anime.blackrosestudio.com.xemanimevietsub.Adapters;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import anime.blackrosestudio.com.xemanimevietsub.Custom.ConvertFolderName;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Library;
import anime.blackrosestudio.com.xemanimevietsub.R;
import anime.blackrosestudio.com.xemanimevietsub.xem_anime;

import java.io.File;

@SuppressWarnings("all")
public class custom_list_offline extends ArrayAdapter
{
    /**
     * Handle on the system download service, used by GetValueDownload to read each episode's
     * progress.
     */
    private DownloadManager dm;
    /**
     * Holds the animation made by the latest anim() call; getView starts it on a row's button and
     * cancels it again when that row's download is finished or failed.
     */
    private RotateAnimation rotateAnimation;
    /**
     * The periodic refresh task; the Close thread reaches it through this field to cancel it.
     */
    private ReloadThis reloadThis;
    private Library lib=new Library();

    public custom_list_offline(Context context, int resource)
    {
        super(context, resource);
        dm=(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        reloadThis=new ReloadThis();
        // The "auto" setting defaults to false, in which case the list is only redrawn when
        // something else asks for it.
        boolean check=context.getSharedPreferences("settings",Activity.MODE_PRIVATE).getBoolean("auto",false);
        if(check)
        {
            // Runs on the thread pool executor, so its endless loop runs in parallel instead of
            // occupying the default serial executor that other AsyncTasks queue on.
            reloadThis.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Resets the shared selection count, the set of ticked files and the episode names that
        // getView collects, so a new list starts with nothing selected.
        Datas.count1=0;
        Datas.filedeletes1.clear();
        Datas.tentap.clear();
    }
    @Override
    public int getCount()
    {
        // The row count comes from Datas.tap, not the ArrayAdapter's own items, and an empty list
        // also shows the kcdl placeholder here.
        if(Datas.tap.size()==0)Datas.xemTapOffline.kcdl.setVisibility(View.VISIBLE);
        return Datas.tap.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Handle handle;
        if(convertView==null)
        {
            handle=new Handle();
            convertView= LayoutInflater.from(getContext()).inflate(R.layout.custom_list_download,null);
            handle.relativeLayout=(RelativeLayout)convertView.findViewById(R.id.id_bg_download);
            handle.textView=(TextView)convertView.findViewById(R.id.id_ten_download);
            handle.checkBox=(CheckBox)convertView.findViewById(R.id.id_check_delete);
            handle.imageButton=(ImageButton)convertView.findViewById(R.id.id_status_download);
            handle.status=(TextView)convertView.findViewById(R.id.id_status);
            // The font is loaded only when a row is inflated; a reused row keeps the typeface it
            // already has.
            Typeface typeface=Typeface.createFromAsset(getContext().getAssets(),"font");
            handle.status.setTypeface(typeface);
            handle.textView.setTypeface(typeface);
            convertView.setTag(handle);
        }
        else
        {
            handle=(Handle)convertView.getTag();
        }
        if(Datas.tap.size()!=0)
        {
            // Each bind starts a fresh spinning animation; the done and error branches below
            // cancel it, so only rows still downloading keep spinning.
            handle.imageButton.startAnimation(anim());
            Datas.xemTapOffline.kcdl.setVisibility(View.GONE);
            String filename=Datas.tap.get(position).getName();
            // Display name is the converted file name with ".mp4" and ".tmp" removed, e.g. a
            // GetName result of "Tap 5.tmp" becomes "Tap 5".
            final String name=ConvertFolderName.GetName(filename).replace(".mp4","").replace(".tmp","");
            // Key for the download lookup and title for the player: a leading space, then the
            // converted parent folder name, then the episode name, e.g. folder "Naruto" and "Tap
            // 5" give " NarutoTap 5".
            final String fullname=" "+ConvertFolderName.GetName(new File(Datas.tap.get(position).getParent()).getName())+name;
            int state;
            // status[0] is progress text such as "25%" and status[1] is "error" for a failed or
            // vanished download.
            String[] status=GetValueDownload(fullname);
            // Two empty strings mean no recorded download or a successful one, so the row counts
            // as playable (state 3).
            if(status[0].equals("")&&status[1].equals(""))
            {
                rotateAnimation.cancel();
                handle.imageButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.done));
                handle.status.setText("");
                state=3;
            }
            else
            {
                // Failure, or a download ID that DownloadManager no longer knows, marks the row as
                // broken (state 1).
                if(status[0].equals("")&&status[1].equals("error"))
                {
                    rotateAnimation.cancel();
                    handle.imageButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.error));
                    handle.status.setText("");
                    state=1;
                }
                else
                {
                    // Any other status is a download still in progress; its percentage is shown
                    // and tapping is refused (state 2).
                    handle.imageButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.dloading));
                    handle.status.setText(status[0]);
                    state=2;
                }
            }
            // A text stored under the episode name in Datas.status replaces whatever status text
            // the branches above set.
            String mstatus=Datas.status.getAsString(name);
            if(mstatus!=null)
            {
                handle.status.setText(mstatus);
            }
            Datas.tentap.add(name);
            handle.textView.setText(name);
            // The state is copied into a final local so the click listener keeps the value from
            // this bind; the next refresh binds a new listener with the new state.
            final int finalState = state;
            handle.relativeLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(finalState ==1)
                    {
                        Toast.makeText(getContext(),lib.SetTypeface("Tập này lỗi vì bị ngưng tải về.","font",getContext()),Toast.LENGTH_SHORT).show();
                    }
                    else if(finalState ==2)
                    {
                        Toast.makeText(getContext(),lib.SetTypeface("Tập này không thể mởi vì đang tải về.","font",getContext()),Toast.LENGTH_SHORT).show();
                    }
                    else if(finalState ==3)
                    {
                        // With "chooser" off (the default) the episode opens in xem_anime with its
                        // path and full name; with it on, the system chooser offers any app that
                        // plays video.
                        boolean check=getContext().getSharedPreferences("settings",Activity.MODE_PRIVATE).getBoolean("chooser",false);
                        if(!check)
                        {
                            Intent intent=new Intent(getContext(), xem_anime.class);
                            // The full name goes into Datas.namevideo as well as the intent extra,
                            // so the player can read it from either place.
                            Datas.namevideo=fullname;
                            intent.putExtra("path",Datas.tap.get(position).getPath());
                            intent.putExtra("name",Datas.namevideo);
                            getContext().startActivity(intent);
                        }
                        else
                        {
                            Intent intent=new Intent(Intent.ACTION_VIEW,Uri.fromFile(Datas.tap.get(position)));
                            intent.setDataAndType(Uri.fromFile(Datas.tap.get(position)),"video/*");
                            getContext().startActivity(Intent.createChooser(intent,lib.SetTypeface("Chọn phần mềm phát anime","font",getContext())));
                        }
                    }
                }
            });
            // A reused row shows this episode's own tick; the old listener is dropped first so that
            // setting it changes no selection.
            handle.checkBox.setOnCheckedChangeListener(null);
            handle.checkBox.setChecked(Datas.filedeletes1.contains(Datas.tap.get(position)));
            handle.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Ticking adds the file and raises the count; unticking removes it and lowers
                    // the count. E.g. with two ticked, unticking one shows "1 tập đang được chọn."
                    // and keeps the bar visible; unticking the last hides it.
                    if(isChecked)
                    {
                        Datas.filedeletes1.add(Datas.tap.get(position));
                        Datas.count1++;
                    }
                    else
                    {
                        Datas.filedeletes1.remove(Datas.tap.get(position));
                        Datas.count1--;
                    }
                    Datas.xemTapOffline.textView.setText(Datas.count1+" tập đang được chọn.");
                    if(Datas.count1==0)
                    {
                        Datas.xemTapOffline.relativeLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        Datas.xemTapOffline.relativeLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        else {
            // No episodes left, so the empty-list placeholder is shown instead of the row's
            // content.
            Datas.xemTapOffline.kcdl.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    /**
     * Returns {progress text, error marker} for the download stored under name. Two empty strings
     * mean done or unknown, {"", "error"} means failed or missing, and {"NN%", ""} means running,
     * paused or pending.
     */
    public String[] GetValueDownload(String name)
    {
        long ID=0;
        try
        {
            ID=Datas.IDDownloads.getAsLong(name);
        }
        catch (NullPointerException e)
        {
            // A NullPointerException from the lookup is taken as "no recorded download" and gives
            // the same result as a finished one.
            return new String[]{"",""};
        }
        DownloadManager.Query query=new DownloadManager.Query();
        query.setFilterById(ID);
        Cursor cursor=dm.query(query);
        String[] ss;
        // An empty cursor means DownloadManager has no entry for this ID, which is reported as an
        // error.
        if(cursor.moveToFirst())
        {
            int status=cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if(status==DownloadManager.STATUS_FAILED)
            {
                ss=new String[]{"","error"};
            }
            else
            {
                if(status==DownloadManager.STATUS_SUCCESSFUL)
                {
                    ss=new String[]{"",""};
                }
                else
                {
                    long bytes_downloaded=cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long bytes_total=cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // Percentage is downloaded over total bytes, truncated to an int, e.g.
                    // 30,000,000 of 120,000,000 bytes gives 0.25 × 100, shown as "25%".
                    ss=new String[]{(int)((float)bytes_downloaded/bytes_total*100)+"%",""};
                }
            }
        }
        else
        {
            ss=new String[]{"","error"};
        }
        // The cursor is closed on every path that reaches the query, before the result is
        // returned.
        cursor.close();
        return ss;
    }

    /**
     * View holder kept in each row's tag so a reused row skips the findViewById lookups.
     */
    private class Handle
    {
        public TextView textView;
        public ImageButton imageButton;
        public CheckBox checkBox;
        public RelativeLayout relativeLayout;
        public TextView status;
    }

    /**
     * Builds a full turn around the view's centre every 500 ms, repeating forever at constant
     * speed. Each call replaces the rotateAnimation field.
     */
    private RotateAnimation anim()
    {
        rotateAnimation=new RotateAnimation(0.0f,360.0f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        return rotateAnimation;
    }

    /**
     * Background loop that asks the UI thread to redraw the list roughly every two seconds until
     * the task is cancelled.
     */
    private class ReloadThis extends AsyncTask<Void,Integer,Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            while (!isCancelled())
            {
                // wait needs the task's own monitor, hence the synchronized block; it pauses up to
                // two seconds before each redraw request.
                synchronized (this)
                {
                    try {
                        this.wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Delivered to onProgressUpdate on the UI thread, which rebinds every visible
                    // row so percentages and icons refresh.
                    publishProgress(0);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Starts the watcher thread that will cancel this task once the offline list is
            // closed.
            Thread t=new Thread(new Close());
            t.start();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            notifyDataSetChanged();
            super.onProgressUpdate(values);
        }
        /**
         * Spins until Datas.closelistoffline is true, then cancels the task with interruption,
         * which wakes the waiting loop and ends it through isCancelled.
         */
        class Close implements Runnable
        {
            @Override
            public void run()
            {
                while (!Datas.closelistoffline);
                reloadThis.cancel(true);
            }
        }
    }
}
