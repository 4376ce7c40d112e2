/*
 * Collects helpers shared by the screens: recursive folder deletion and recreation under external
 * storage, text spans that apply an asset font or the accent color, a blocking progress dialog, a
 * Facebook intent with a web fallback, and a dp-to-pixel conversion. CreateLoading must run before
 * CloseLoading, because the dialog is kept in a field between the two calls.
 */
package anime.blackrosestudio.com.xemanimevietsub.Custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import anime.blackrosestudio.com.xemanimevietsub.R;

import java.io.File;

public class Library {
    private ProgressDialog progressDialog;
    public String UserAgent = "Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>";
    /**
     * With sub true, the path is appended to the storage root's path string with no separator
     * added, so it needs a leading slash. Contents are deleted first because File.delete fails on
     * a non-empty folder. The same File is returned either way, so callers cannot tell whether
     * deletion worked.
     */
    public File Delete_dir( String path , boolean sub) {
        File makedir;
        if(sub) {
             makedir = new File(Environment.getExternalStorageDirectory().getPath()+path);
        }else {
             makedir = new File(path);
        }
        if(makedir.isDirectory()){
            try {
                for (File child: makedir.listFiles())
                {
                    if(child.isDirectory()){
                        deleteSubDir(child.getPath());
                    }else {
                        child.delete();
                    }
                }
            }catch (NullPointerException e){
                // A null listing here or in any nested deleteSubDir call lands in this catch,
                // which returns before the folder itself is deleted.
                return makedir;
            }
        }
       makedir.delete();
        return makedir;
    }
    private void deleteSubDir(String path){
        File makedir = new File(path);
        for (File child: makedir.listFiles())
        {
            if(child.isDirectory()){
                deleteSubDir(child.getPath());
            }else {
                child.delete();
            }
        }
        makedir.delete();
    }
    /**
     * Clears any existing folder at path first, then creates the path one segment at a time,
     * because mkdir makes only a single level.
     */
    public File makepath(String path){
        Delete_dir(path,true);
                File mFolder = Environment.getExternalStorageDirectory();
                String [] list_dir = path.split("/");
                for(String dir:list_dir){
                    mFolder = new File(mFolder,dir);
                    if(!mFolder.exists()){
                        mFolder.mkdir();
                    }
                }
        return mFolder;
    }
    public SpannableString SetTypeface(String s, String font, Context context){
        SpannableString spannableString = new SpannableString(s);
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), font);
        spannableString.setSpan(new CustomTypefaceSpan(customFont),0,spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return  spannableString;
    }
    /**
     * start and end must lie within 0..s.length() with start not after end, or setSpan throws
     * IndexOutOfBoundsException.
     */
    public SpannableString SetColorSpan(String s, int start, int end, Context context){
        SpannableString mString = new SpannableString(s);
        mString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorAccent)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mString;
    }
    public void CreateLoading(String title, String messege, Context context){
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(SetTypeface(title, "font", context));
        progressDialog.setMessage(SetTypeface(messege, "font",context));
        // Not cancelable, so only CloseLoading removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    public Intent getOpenFacebookIntent(Context context) {
        Intent intent;
        try {
            // getPackageInfo throws when the app is absent, which sends control to the web link in
            // the catch.
            context.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/0000000000000000")); //Trys to make intent with FB's URI
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-page/")); //catches and opens a url to the desired page
        }
        return intent;
    }
    public int dpToPx(int dp,Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by horizontal dpi over 160; at an xdpi of 320, 175 dp gives 350 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
    public void CloseLoading(){progressDialog.hide();}
}
