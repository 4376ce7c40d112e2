/*
 * Shows the favorites stored in the csdl_yeu_thich database as a grid; tapping a cell opens
 * gioi_thieu_anime with that entry's name and link. SetData reads every row into two parallel
 * lists and builds the adapter from the names. It then attaches a click listener that looks up
 * both lists by position and registers the fragment in Datas.fragmentYeuThich. The column count
 * follows the screen width and is recomputed on orientation changes.
 */
package anime.blackrosestudio.com.xemanimevietsub.Fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import anime.blackrosestudio.com.xemanimevietsub.Adapters.image_adapter_yt;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Library;
import anime.blackrosestudio.com.xemanimevietsub.R;
import anime.blackrosestudio.com.xemanimevietsub.csdl.csdl_yeu_thich;
import anime.blackrosestudio.com.xemanimevietsub.gioi_thieu_anime;

import java.util.ArrayList;
import java.util.List;

public class fragment_yeu_thich extends Fragment {
    private TextView textView;
    private GridView gridView;
    private Library library = new Library();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yeu_thich, container, false);
        gridView = (GridView) view.findViewById(R.id.id_gv_yeuthich);
        // Called once gridView is found, because it sets the columns on it; it fits as many 175 dp
        // cells, plus a 5 dp margin, as the width allows.
        setcount();
       textView = (TextView) view.findViewById(R.id.id_kcdl_yeuthich);
       textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font"), Typeface.BOLD);
        SetData();
        return view;
    }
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
        // Uses horizontal dpi over 160, so on a 480 xdpi screen 5 dp becomes 15 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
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
    public void SetData(){
          // Each call opens a new helper and cursor; the cursor is closed once its rows are
          // copied, so the adapter and listener work from the lists alone.
          csdl_yeu_thich csdlYeuThich = new csdl_yeu_thich(getActivity());
        Cursor cursor = csdlYeuThich.GetAllCursor();
       final List list = new ArrayList();
     final  List<String> links = new ArrayList<String>();
        // An empty cursor shows the no-data text. Rows fill the lists at matching indices, with
        // column 0 as the name and column 1 as the link.
        if(cursor.moveToFirst()){
            textView.setVisibility(View.GONE);
            do {
                list.add(cursor.getString(0));
                links.add(cursor.getString(1));
                }while(cursor.moveToNext());
        }else {
                textView.setVisibility(View.VISIBLE);
        }
        cursor.close();
        image_adapter_yt imageAdapterYt = new image_adapter_yt(list,getActivity());
        gridView.setAdapter(imageAdapterYt);
        // Each SetData call replaces the listener, so it always reads the lists from the latest
        // load.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While Datas.error is set, taps do nothing; Datas.context must be set for the
                // intent.
                if(!Datas.error) {
                    Intent intent = new Intent(Datas.context, gioi_thieu_anime.class);
                    intent.putExtra("name", list.get(position).toString());
                    intent.putExtra("link", links.get(position));
                    startActivity(intent);
                }
            }
        });
        Datas.fragmentYeuThich = this;
    }
  }
