/*
 * Holds app-wide state in static fields that activities, fragments and dialogs read and write
 * directly instead of passing values to each other. Screens register themselves here, as
 * fragment_tai_ve and fragment_yeu_thich do, so other code can call them. The download screen
 * keeps its folder list, display names and selected folders in these lists. The storage folders
 * are resolved once, when the class loads, under the external storage root. Nothing here is
 * synchronized; only closelistoffline is volatile.
 */
package anime.blackrosestudio.com.xemanimevietsub.Custom;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.widget.ListView;

import anime.blackrosestudio.com.xemanimevietsub.Adapters.custom_list_offline;
import anime.blackrosestudio.com.xemanimevietsub.Adapters.image_adapter;
import anime.blackrosestudio.com.xemanimevietsub.Fragments.fragment_tai_ve;
import anime.blackrosestudio.com.xemanimevietsub.Fragments.fragment_yeu_thich;
import anime.blackrosestudio.com.xemanimevietsub.csdl.csdl_yeu_thich;
import anime.blackrosestudio.com.xemanimevietsub.xem_anime;
import anime.blackrosestudio.com.xemanimevietsub.xem_tap_offline;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class Datas {
    /**
     * Random is seeded with a fixed value, so rd, and with it the returned string, is the same on
     * every call.
     */
    public static String USERAGENT (){
       Random rnd = new Random(2800);
       int rd = rnd.nextInt();
           String user ="Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0."+rd+".2 Safari/537.36";
       return user;
    }
    public static List<String> list_image_ds = new ArrayList<String>();
    public static List<String> hlist1 = new ArrayList<String>();
    public static List<String> hlist2 = new ArrayList<String>();
    public static List<String> hlist3 = new ArrayList<String>();
    public static ArrayList ten = new ArrayList();
    public static List<String> link = new ArrayList<String>();
    public static List list_the_loai = new ArrayList();
    public static List<String> link_the_loai = new ArrayList<String>();
    public static String tempsearch;
    public static String nameanime = null;
    public static String namevideo = null;
    /**
     * Used as the starting context for intents, such as the favorites grid opening the details
     * screen, so it must be set before those taps.
     */
    public static Context context;
    public static xem_anime xemAnime;
    public static xem_tap_offline xemTapOffline;
    public static fragment_yeu_thich fragmentYeuThich;
    public static fragment_tai_ve fragmentTaiVe;
    public static image_adapter imageAdapter;
    public static csdl_yeu_thich csdlYeuThich;
    public static custom_list_offline customListOffline;
    public static ListView listView;
    public static File TEMP;
    public static File dir1,dir2,dir3,diranime;
    public static NotificationManager manager;
    public static NotificationCompat.Builder nBuilder;
    /**
     * Downloads sit here one folder per anime; fragment_tai_ve lists its subfolders.
     */
    public static File dirDownload = new File(Environment.getExternalStorageDirectory(), "AnimeVietsubData/download/");
    public static File dirYeuthich = new File(Environment.getExternalStorageDirectory(), "AnimeVietsubData/storage/like");
    public static File dirimagedownload = new File(Environment.getExternalStorageDirectory(), "AnimeVietsubData/storage/download");
    public static List<File> listanimedownload = new ArrayList<File>();
    /**
     * Parallel to listanimedownload: entry i is the styled display name of folder i, and both are
     * cleared and refilled together.
     */
    public static List names =  new ArrayList();
    public static List<File> tap = new ArrayList<File>();
    public static int count = 0;
    /**
     * Folders picked for deletion; the delete dialog walks this list and then clears it.
     */
    public static List<File> filedeletes = new ArrayList<File>();
    /**
     * filedownloads and namedownloads are read together by index, so a folder and its name must
     * sit at the same position.
     */
    public static List<File> filedownloads = new ArrayList<File>();
    public static List<String> namedownloads = new ArrayList<String>();
    public static int count1 = 0;
    public static List<File> filedeletes1 = new ArrayList<File>();
    public static List<String> tentap = new ArrayList<String>();
    public static ContentValues checkdeletedownload = new ContentValues();
    public static ContentValues status = new ContentValues();
    public static boolean Listtap = false;
    public static List<String> waitlink = new ArrayList<String>();
    public static int  numberd = 0;
    /**
     * While true, taps on the favorites grid open nothing.
     */
    public static boolean error = false;
    public static ContentValues IDDownloads = new ContentValues();
    public static volatile boolean closelistoffline = false;
    public static Object Reload;
    public static Bitmap bitmap;
    public static String post = "idvpt=";

}
