/*
 * Binds rows of an anime list from three parallel lists of view counts, names and episode counts,
 * all read by position, with each cover loaded from a file "hinh<position>" in the given folder.
 * The row count is names.size(), so the other two lists must be at least that long.
 */
package anime.blackrosestudio.com.xemanimevietsub.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import anime.blackrosestudio.com.xemanimevietsub.R;

import java.io.File;
import java.util.ArrayList;

public class hlistview_list_anime extends ArrayAdapter
{
    /**
     * The empty lists here are only placeholders; the constructor replaces all three with the
     * caller's lists.
     */
    private ArrayList<String> Views=new ArrayList<>();
    private ArrayList<String> names=new ArrayList<>();
    private ArrayList<String> so_Tap=new ArrayList<>();
    private String dir;

    public hlistview_list_anime(Context context, int resource,ArrayList<String> Views,ArrayList<String> names,ArrayList<String> so_tap,String dir)
    {
        super(context, resource);
        // The lists are kept by reference, so the caller must call notifyDataSetChanged after
        // changing them.
        this.Views=Views;
        this.names=names;
        this.so_Tap=so_tap;
        this.dir=dir;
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
            convertView= LayoutInflater.from(getContext()).inflate(R.layout.hlistview_list_anime,null);
            handlerData.Luot_xem=(TextView)convertView.findViewById(R.id.id_luot_xem);
            handlerData.ten=(TextView)convertView.findViewById(R.id.id_name);
            handlerData.imageView=(ImageView)convertView.findViewById(R.id.id_image_1);
            handlerData.So_tap=(TextView)convertView.findViewById(R.id.id_so_tap);
            TextView chat_luong=(TextView)convertView.findViewById(R.id.id_chat_luong);
            Typeface typeface=Typeface.createFromAsset(getContext().getAssets(),"font");
            handlerData.Luot_xem.setTypeface(typeface);
            handlerData.ten.setTypeface(typeface);
            handlerData.So_tap.setTypeface(typeface);
            chat_luong.setTypeface(typeface);
            convertView.setTag(handlerData);
        }
        else
        {
            handlerData=(HandlerData)convertView.getTag();
        }
        handlerData.So_tap.setText(" "+so_Tap.get(position)+" ");
        // The cover for position 3 is read from dir + "/hinh3"; until that file exists the loading
        // drawable is shown, and a later redraw picks it up.
        if(new File(dir+"/hinh"+position).exists())
        {
            if(handlerData.imageView!=null)
            {
                handlerData.imageView.setImageDrawable(null);
            }
            handlerData.imageView.setImageDrawable(Drawable.createFromPath(dir+"/hinh"+position));
        }
        else
        {
            handlerData.imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.loading));
        }
        String name=names.get(position);
        // Names longer than 35 characters are cut to 32 plus "...", so a 40-character name shows
        // as exactly 35 characters.
        if(name.length()>35)
        {
            name=name.substring(0,32)+"...";
        }
        handlerData.ten.setText(name);
        // The view text is lowercased and "view" is replaced by "xem", e.g. "12 View" becomes "12
        // xem".
        handlerData.Luot_xem.setText(" "+Views.get(position).toLowerCase().replace("view","xem")+" ");
        return convertView;
    }
    /**
     * View holder kept in each row's tag so a reused row skips the findViewById lookups.
     */
    private class HandlerData
    {
        public TextView Luot_xem;
        public TextView ten;
        public ImageView imageView;
        public TextView So_tap;
        public ImageView year;
    }
}
