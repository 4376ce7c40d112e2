/*
 * Builds cells for downloaded anime from the same shared Datas lists as custom_list_download,
 * where name i matches folder i in listanimedownload. Each cell shows a cover image, the name
 * shortened to fit, and how many .mp4 files the folder holds. Tapping a cell fills Datas.tap and
 * opens xem_tap_offline. The checkbox updates Datas.filedeletes, Datas.count and the selection bar
 * in Datas.fragmentTaiVe. Unlike custom_list_download, creating this adapter does not reset count
 * or filedeletes.
 */
package anime.blackrosestudio.com.xemanimevietsub.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anime.blackrosestudio.com.xemanimevietsub.Custom.ConvertFolderName;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.R;
import anime.blackrosestudio.com.xemanimevietsub.xem_tap_offline;

import java.io.File;
import java.util.Collections;

public class custom_list_download_img extends BaseAdapter {
    private Context context;
    public custom_list_download_img(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return Datas.names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself instead of a data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HandlerData data = null;
        if(convertView == null){
            data = new HandlerData();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.custom_list_download_img,null);
            //img
            data.imageView = (ImageView)convertView.findViewById(R.id.id_img);
            //name
            data.ten =(TextView)convertView.findViewById(R.id.id_name);
            //text so tap
            data.so_tap =(TextView) convertView.findViewById(R.id.id_so_tap);
            //checked
            data.checkBox  = (CheckBox)convertView.findViewById(R.id.id_check_delete_img);
            //layout
            data.relativeLayout= (RelativeLayout) convertView.findViewById(R.id.id_layout_download);
            //set font
            TextView vietsub = (TextView)convertView.findViewById(R.id.id_vietsub);
            // The font is loaded and applied only when a cell is inflated; recycled cells keep it.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(),"font");
            vietsub.setTypeface(typeface);
            data.ten.setTypeface(typeface);
            data.so_tap.setTypeface(typeface);

            convertView.setTag(data);
        }else {
            data = (HandlerData) convertView.getTag();
        }
        //set số tập
        data.so_tap.setText(" Đã tải "+Counttap(position)+" tập ");
        //set tên
        String DislayName =Datas.names.get(position).toString();
        // Names longer than 30 characters become their first 27 characters plus three dots, 30 in
        // all; a 35-character name shows 27 characters followed by the dots.
        if(DislayName.length() >30){
            DislayName = DislayName.substring(0,27)+"...";
        }
        data.ten.setText(DislayName);
        // The cover is the file in dirimagedownload named by ConvertFolderName.Convert of the
        // display name; if it is missing, the nophoto drawable is shown.
        File f = new File(Datas.dirimagedownload,ConvertFolderName.Convert(Datas.names.get(position).toString()));
        if(!f.exists()){
            data.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
        }else {
            // The image file is decoded again on every bind.
            data.imageView.setImageDrawable(Drawable.createFromPath(f.getPath()));
        }
        data.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send(position);
            }
        });
        // Same selection logic as custom_list_download: a reused cell shows this position's own
        // tick, count and filedeletes change together, and the bar hides at 0.
        data.checkBox.setOnCheckedChangeListener(null);
        data.checkBox.setChecked(Datas.filedeletes.contains(Datas.listanimedownload.get(position)));
        data.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Datas.filedeletes.add(Datas.listanimedownload.get(position));
                    Datas.count++;
                }else{
                    Datas.filedeletes.remove(Datas.listanimedownload.get(position));
                    Datas.count--;
                }
                //thong bao so anime dang duoc chon
                Datas.fragmentTaiVe.count.setText(Datas.count+" anime đang được chọn.");
                if(Datas.count == 0){
                    Datas.fragmentTaiVe.relativeLayout.setVisibility(View.GONE);
                }else {
                    Datas.fragmentTaiVe.relativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        return convertView;
    }
    /**
     * Same steps as custom_list_download.Send: diranime becomes the tapped folder, tap holds the
     * folder's direct files sorted by path, and the viewer opens with the name extra.
     */
    private void Send(int pos){
        Datas.diranime = Datas.listanimedownload.get(pos);
        Datas.tap.clear();
        File[] listfile = Datas.listanimedownload.get(pos).listFiles();
        if (listfile.length != 0) {
            for (File item : listfile) {
                if (item.isFile()) {
                    Datas.tap.add(item);
                }
            }
            Collections.sort(Datas.tap);
        }
        Intent intent = new Intent(context, xem_tap_offline.class);
        intent.putExtra("name", Datas.names.get(pos).toString());
        context.startActivity(intent);
    }
    /**
     * Counts the folder's direct entries whose lower-cased name ends in .mp4, so A.MP4 and b.mp4
     * both count and c.mkv does not. An empty folder gives 0.
     */
    private int Counttap(int pos){
        int count = 0;
        File[] listfile = Datas.listanimedownload.get(pos).listFiles();
        if (listfile.length == 0) {
            count = 0;
        }
        else{
            for(File f : listfile){
                String path = f.getName().toLowerCase();
                if(path.endsWith(".mp4")){
                    count++;
                }
            }
        }
        return count;
    }
    /**
     * Cell holder kept in the view's tag so recycled cells skip findViewById.
     */
    private class HandlerData{
        public ImageView imageView;
        public TextView ten,so_tap;
        public CheckBox checkBox;
        public RelativeLayout relativeLayout;
    }
}
