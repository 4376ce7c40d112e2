/*
 * Grid adapter for the favourites list: each tile shows a name with the fixed label " Yêu thích "
 * in place of an episode count. Its cover is the file in Datas.dirYeuthich whose name is
 * ConvertFolderName.Convert of the anime name, or the nophoto drawable when no such file exists.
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

import anime.blackrosestudio.com.xemanimevietsub.Custom.ConvertFolderName;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class image_adapter_yt extends BaseAdapter
{
    private List<String> names=new ArrayList<>();
    private Context context;


    /**
     * The names list is stored as given, so the caller must call notifyDataSetChanged after
     * changing it.
     */
    public image_adapter_yt(List<String> names, Context context)
    {
        this.names=names;
        this.context=context;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    /**
     * getItem returns the position itself, so callers index back into their own names list.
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
        handlerData.so_tap.setText(" Yêu thích ");
        String DislayName=names.get(position);
        // Names longer than 30 characters are cut to 27 plus "...", so a 35-character name shows
        // as exactly 30 characters.
        if(DislayName.length()>30)
        {
            DislayName=DislayName.substring(0,27)+"...";
        }
        handlerData.ten.setText(DislayName);
        // The cover file name is derived from the full name, not the shortened display text, so
        // truncation never changes which image is found.
        File file=new File(Datas.dirYeuthich,ConvertFolderName.Convert(names.get(position)));
        if(!file.exists())
        {
            handlerData.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
        }
        else
        {
            handlerData.imageView.setImageDrawable(Drawable.createFromPath(file.getPath()));
        }
        return convertView;
    }
    /**
     * View holder kept in each row's tag so a reused row skips the findViewById lookups.
     */
    private class HandlerData
    {
        public ImageView imageView;
        public TextView ten;
        public TextView so_tap;
    }
}
