/*
 * Grid adapter that binds anime tiles from parallel name and episode-count lists, with each cover
 * read from "hinh<position>" in the given folder. It extends BaseAdapter, so it keeps the context
 * itself for inflating rows and reading assets and resources.
 */
package anime.blackrosestudio.com.xemanimevietsub.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import anime.blackrosestudio.com.xemanimevietsub.R;

import java.io.File;
import java.util.ArrayList;

public class image_adapter extends BaseAdapter
{
    private ArrayList<String> names=new ArrayList<>();
    private ArrayList<String> so_tap=new ArrayList<>();
    private Context context;
    private String dir;


    /**
     * The lists are stored as given, so the caller must call notifyDataSetChanged after changing
     * them.
     */
    public image_adapter(ArrayList<String> names, ArrayList<String> so_tap,String dir, Context context)
    {
        this.names=names;
        this.so_tap=so_tap;
        this.context=context;
        this.dir=dir;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    /**
     * getItem returns the position itself, not the name, so a click handler gets an index into the
     * caller's lists.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HandlerData handlerData;
        if(convertView==null)
        {
            handlerData=new HandlerData();
            convertView= LayoutInflater.from(context).inflate(R.layout.custom_danh_sach_anime,null);
            handlerData.imageView=(ImageView)convertView.findViewById(R.id.id_img);
            handlerData.ten=(TextView)convertView.findViewById(R.id.id_name);
            handlerData.so_tap=(TextView)convertView.findViewById(R.id.id_so_tap);
            TextView vietsub=(TextView)convertView.findViewById(R.id.id_vietsub);
            Typeface typeface=Typeface.createFromAsset(context.getAssets(),"font");
            vietsub.setTypeface(typeface);
            handlerData.ten.setTypeface(typeface);
            handlerData.so_tap.setTypeface(typeface);
            convertView.setTag(handlerData);
        }
        else
        {
            handlerData=(HandlerData)convertView.getTag();
        }
        handlerData.so_tap.setText(" "+so_tap.get(position)+" ");
        String DislayName=names.get(position);
        // Names longer than 30 characters are cut to 27 plus "...", so a 35-character name shows
        // as exactly 30 characters.
        if(DislayName.length()>30)
        {
            DislayName=DislayName.substring(0,27)+"...";
        }
        handlerData.ten.setText(DislayName);
        // Until the cover file for this position exists the loading drawable is shown; a later
        // redraw picks the file up.
        if(!new File(dir+"/hinh"+position).exists())
        {
            handlerData.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.loading));
        }
        else
        {
            if(handlerData.imageView!=null)
            {
                handlerData.imageView.setImageDrawable(null);
            }
            handlerData.imageView.setImageDrawable(Drawable.createFromPath(dir+"/hinh"+position));
        }
        return convertView;
    }
    private class HandlerData
    {
        public ImageView imageView;
        public TextView ten;
        public TextView so_tap;
    }
}
