/*
 * Starts one episode download and records it in the static collections of Datas that the downloads
 * page and the offline episode list read. The constructor saves the current cover, enqueues the
 * request, records the download, refreshes the downloads page, then registers a one-shot receiver
 * on the application context. When the matching completion broadcast arrives, that receiver
 * decides whether the .tmp file becomes an .mp4 and removes the download from the shared lists.
 */
package anime.blackrosestudio.com.xemanimevietsub.Handles;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import anime.blackrosestudio.com.xemanimevietsub.Custom.ConvertFolderName;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads one episode of Datas.nameanime, named Datas.namevideo, into its folder under
 * Datas.dirDownload as ".tmp", and renames it to ".mp4" once DownloadManager reports success.
 */
public class Downloads {
    public Downloads(String link, Context context) {
        final String name = Datas.nameanime, video = Datas.namevideo, file = ConvertFolderName.Convert(video);
        final File folder = new File(Datas.dirDownload, ConvertFolderName.Convert(name));
        // Both folders must exist before the cover is written into one and DownloadManager writes
        // into the other.
        folder.mkdirs();
        Datas.dirimagedownload.mkdirs();
        try {
            // The cover is named after the anime's folder, so the downloads page can pair each
            // folder with its image; a failed write is only printed and the download still goes
            // ahead.
            FileOutputStream fileOutputStream = new FileOutputStream(new File(Datas.dirimagedownload, folder.getName()));
            Datas.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // While the video is downloading it keeps the .tmp ending, so it is not treated as a
        // finished episode.
        final File tmp = new File(folder, file + ".tmp");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
        request.setDestinationUri(Uri.fromFile(tmp));
        final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final long id = dm.enqueue(request);
        // The same key custom_list_offline and xem_tap_offline build from the folder and file names.
        final String key = " " + name + video;
        Datas.IDDownloads.put(key, id);
        // Clearing an earlier delete mark lets a new download of the same episode be renamed when
        // it finishes.
        Datas.checkdeletedownload.remove(key);
        // filedownloads and namedownloads are parallel lists: each entry at one index describes
        // the same download. An anime with two downloads running appears twice.
        Datas.filedownloads.add(folder);
        Datas.namedownloads.add(name);
        if (Datas.fragmentTaiVe != null)
            Datas.fragmentTaiVe.LoadListAnime();
        // The receiver is registered on the application context so it keeps working after the
        // calling screen is closed.
        final Context application = context.getApplicationContext();
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every download registers its own receiver, and each one gets every completion
                // broadcast, so a receiver ignores any id other than its own; -1 stands for a
                // missing id.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id)
                    return;
                // Unregistering at the first matching broadcast means each receiver handles
                // exactly one completion.
                application.unregisterReceiver(this);
                Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));
                // A file deleted while it was downloading is not put back in place.
                if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                        && !Datas.checkdeletedownload.containsKey(key))
                    tmp.renameTo(new File(folder, file + ".mp4"));
                cursor.close();
                // indexOf finds the first entry for this folder, and removing that index from both
                // lists keeps them aligned. With two downloads of one anime running, each
                // completion removes one of its two entries.
                int index = Datas.filedownloads.indexOf(folder);
                Datas.filedownloads.remove(index);
                Datas.namedownloads.remove(index);
                if (Datas.fragmentTaiVe != null)
                    Datas.fragmentTaiVe.LoadListAnime();
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
