/*
 * Binds rows of a top-rated anime list from parallel lists of names, view counts, episode counts
 * and year-badge drawable IDs, all read by position. Covers come from a fixed external-storage
 * folder, one file "hinh<position>" per row, with the loading drawable shown until that file
 * exists. The row count is names.size(), so the other lists must be at least that long.
 */
package anime.blackrosestudio.com.xemanimevietsub.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import anime.blackrosestudio.com.xemanimevietsub.R;

import java.io.File;
import java.util.ArrayList;

public class hlistview_list_hay_nhat extends ArrayAdapter
{
    private ArrayList<String> names;
    private ArrayList<String> Views=new ArrayList<>();
    private ArrayList<String> soTap=new ArrayList<>();
    private ArrayList<Integer> iconYears=new ArrayList<>();

    /**
     * The four lists are stored as given and read at bind time, so changes made to them show up on
     * the next redraw.
     */
    public hlistview_list_hay_nhat(Context context, int resource, ArrayList<String> names,ArrayList<String> Views,ArrayList<String> SoTap, ArrayList<Integer> iconYears)
    {
        super(context, resource);
        this.names=names;
        this.soTap=SoTap;
        this.Views=Views;
        this.iconYears=iconYears;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HandlerData handlerData;
        if(convertView==null)
        {
            handlerData=new HandlerData();
            convertView= LayoutInflater.from(getContext()).inflate(R.layout.hlistview_list_hay_nhat,null);
            handlerData.imageView=(ImageView)convertView.findViewById(R.id.id_image_1);
            handlerData.Luot_xem=(TextView)convertView.findViewById(R.id.id_luot_xem);
            handlerData.So_tap=(TextView)convertView.findViewById(R.id.id_so_tap);
            handlerData.ten=(TextView)convertView.findViewById(R.id.id_name);
            handlerData.year=(ImageView)convertView.findViewById(R.id.id_year);
            Typeface typeface=Typeface.createFromAsset(getContext().getAssets(),"font");
            handlerData.Luot_xem.setTypeface(typeface);
            handlerData.So_tap.setTypeface(typeface);
            // Only the title is drawn bold; the view and episode counts use the plain face.
            handlerData.ten.setTypeface(typeface,Typeface.BOLD);
            convertView.setTag(handlerData);
        }
        else
        {
            handlerData=(HandlerData)convertView.getTag();
        }
        try
        {
            // Each iconYears entry is a drawable resource ID; an ID with no matching resource
            // falls back to the year2005 badge.
            handlerData.year.setImageDrawable(getContext().getResources().getDrawable(iconYears.get(position)));
        }
        catch (Resources.NotFoundException e)
        {
            handlerData.year.setImageDrawable(getContext().getResources().getDrawable(R.drawable.year2005));
        }

        handlerData.ten.setText(names.get(position));
        handlerData.Luot_xem.setText(" "+Views.get(position)+" ");
        handlerData.So_tap.setText(" "+soTap.get(position)+" ");
        // The cover for position 2 is read from "<external storage>/AnimeVietsubData/load/anime
        // hay nhat/hinh2".
        if(new File(Environment.getExternalStorageDirectory().getPath()+"/AnimeVietsubData/load/anime hay nhat/hinh"+position).exists())
        {
            if(handlerData.imageView!=null)
            {
                handlerData.imageView.setImageDrawable(null);
            }
            handlerData.imageView.setImageDrawable(Drawable.createFromPath(Environment.getExternalStorageDirectory().getPath()+"/AnimeVietsubData/load/anime hay nhat/hinh"+position));
        }
        else
        {
            handlerData.imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.loading));
        }
        return convertView;
    }
    /**
     * View holder kept in each row's tag so a reused row skips the findViewById lookups.
     */
    private class HandlerData
    {
        public ImageView imageView;
        public TextView Luot_xem;
        public TextView So_tap;
        public TextView ten;
        public ImageView year;

    }
}
