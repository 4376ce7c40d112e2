/*
 * Shows downloaded anime as a grid, one cell per subfolder of the download folder, and lets the
 * user delete selected folders. LoadListAnime rebuilds Datas.names and Datas.listanimedownload
 * from disk and sets a fresh adapter. The delete button asks for confirmation, then removes each
 * folder in Datas.filedeletes unless it matches an entry in Datas.filedownloads, and reloads the
 * grid. The fragment registers itself in Datas.fragmentTaiVe when its view is built, and the
 * column count follows the screen width.
 */
package anime.blackrosestudio.com.xemanimevietsub.Fragments;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import anime.blackrosestudio.com.xemanimevietsub.Adapters.custom_list_download_img;
import anime.blackrosestudio.com.xemanimevietsub.Custom.ConvertFolderName;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Library;
import anime.blackrosestudio.com.xemanimevietsub.R;

import java.io.File;

public class fragment_tai_ve extends Fragment {
    public TextView textView;
    public Button button;
    public TextView count;
    public GridView gridView;
    public RelativeLayout relativeLayout;
    public Library lib;
    /**
     * The Library supplies folder deletion and the font spans used in dialogs and toasts.
     */
    public fragment_tai_ve(){ lib = new Library();}
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tai_ve, container, false);
        textView = (TextView) view.findViewById(R.id.id_kcdl_tai_ve);
        gridView = (GridView) view.findViewById(R.id.id_list_anime_download);
        // Must run after gridView is found, since it sets the column count on it.
        setcount();
        button = (Button)view.findViewById(R.id.id_xoa_download);
        count = (TextView)view.findViewById(R.id.id_count_select);
        relativeLayout = (RelativeLayout)view.findViewById(R.id.id_toolbar_download);
        // The selection toolbar starts hidden and is hidden again after each delete.
        relativeLayout.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection count is reset before the confirmation appears, whatever the
                // answer.
                Datas.count = 0;
                MessagboxDelete();
            }
        });
        // Registered before LoadListAnime so other code can reach this fragment through Datas.
        Datas.fragmentTaiVe =  this;
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font");
        button.setTypeface(typeface);
        count.setTypeface(typeface);
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font"), Typeface.BOLD);
        LoadListAnime();
        return view;
    }
    /**
     * Finds the largest column count n with n cells of 175 dp plus a 5 dp margin not exceeding the
     * screen width. It counts up until the total overflows, then steps back one. At 1080 px wide,
     * with 350 px per cell and a 10 px margin, 3 columns take 1060 px and 4 would take 1410 px, so
     * 3 are set.
     */
    private void setcount(){
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int item_width = dpToPx(175);
        int fix_width = dpToPx(5);
        int test;
        int Count = 0;
        do {
            Count = Count+1;
            int this_width = (item_width*Count)+fix_width;
            test = width - this_width;
        }while(test >= 0);
        Count =  Count-1;
        gridView.setNumColumns(Count);
    }
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both orientations recompute the columns from the new width; other values leave them as
        // they are.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                setcount();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                setcount();
                break;
        }
        super.onConfigurationChanged(newConfig);
    }
    private void MessagboxDelete ()
    {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());
        aBuilder.setTitle(lib.SetTypeface("Bạn có thực sự muốn xóa ?", "font", getActivity()));
        aBuilder.setIcon(getResources().getDrawable(R.mipmap.ic_launcher));
        aBuilder.setCancelable(false);
        aBuilder.setNegativeButton(lib.SetTypeface("No", "font", getActivity()), null);
        aBuilder.setPositiveButton(lib.SetTypeface("Yes", "font", getActivity()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Counts folders handed to Delete_dir, whose result is not checked, so this is the
                // number attempted rather than the number confirmed.
                int Countdelete = 0;
                for (File dirdelete : Datas.filedeletes) {
                    boolean check = false;
                    // Count moves through filedownloads in step, so the matching name can be read
                    // from namedownloads at the same index.
                    int Count = 0;
                    if(Datas.filedownloads.size() != 0) {
                        for (File dirdownload : Datas.filedownloads) {
                            // File.equals compares paths, so a folder that is in filedownloads is
                            // reported and skipped instead of deleted.
                            if (dirdelete.equals(dirdownload)) {
                                check = true;
                                Toast.makeText(getActivity(), lib.SetTypeface("Không thể xóa \"" + Datas.namedownloads.get(Count) + "\" vì đang trong quá trình tải về.", "font", getActivity()), Toast.LENGTH_SHORT).show();
                            }
                            Count =  Count+1;
                        }
                    }
                    String path = dirdelete.getPath();
                    if(!check) {
                        lib.Delete_dir(path, false);
                        Countdelete = Countdelete+1;
                    }
                }
                // Reloads from disk before clearing the selection, so the grid shows what is
                // actually left.
                LoadListAnime();
                relativeLayout.setVisibility(View.GONE);
                Datas.filedeletes.clear();
                if(Countdelete != 0){
                    Toast.makeText(getActivity(),  lib.SetTypeface("Xóa thành công "+Countdelete+" anime.", "font", getActivity()), Toast.LENGTH_SHORT).show();
                }
            }
        });
        aBuilder.show();
    }
    /**
     * Both Datas lists are cleared first, so a reload never duplicates entries, and the adapter is
     * built only after they are filled.
     */
    public void LoadListAnime(){
        Datas.names.clear();
        Datas.listanimedownload.clear();
        if(Datas.dirDownload.exists()){
            File[] files = Datas.dirDownload.listFiles();
            if (files.length != 0) {
                textView.setVisibility(View.GONE);
                for (File dir:files
                        ) {
                    if(dir.isDirectory()){
                        // GetName turns the folder's tokens back into the original characters;
                        // plain files in the folder are ignored.
                        Datas.names.add(lib.SetTypeface(ConvertFolderName.GetName(dir.getName()),"font", getActivity()));
                        Datas.listanimedownload.add(dir);
                    }
                }
                custom_list_download_img customListDownloadImg = new custom_list_download_img(getActivity());
                gridView.setAdapter(customListDownloadImg);
            }
        }
        // Also covers a folder that holds files but no subfolders, and an empty or missing download
        // folder, whose grid is emptied too.
        if (Datas.names.size() == 0){
            textView.setVisibility(View.VISIBLE);
            gridView.setAdapter(null);
        }
    }
}
