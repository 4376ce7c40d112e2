/*
 * Lists downloaded anime folders from the shared Datas lists, where names and listanimedownload
 * line up by position. Tapping a row's name or background collects that folder's files into
 * Datas.tap in sorted order and opens xem_tap_offline. Ticking the checkbox adds or removes the
 * folder in Datas.filedeletes, keeps Datas.count in step and updates the counter text and bar in
 * Datas.fragmentTaiVe. Creating the adapter clears that selection.
 */
package anime.blackrosestudio.com.xemanimevietsub.Adapters;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.R;
import anime.blackrosestudio.com.xemanimevietsub.xem_tap_offline;

import java.io.File;
import java.util.Collections;

public class custom_list_download extends ArrayAdapter {
    /**
     * When false, every row hides its status button.
     */
    private boolean showimage;
    public custom_list_download(Context context, int resource, boolean img) {
        super(context, resource);
        // Clears the shared selection so count starts equal to the size of filedeletes, which is
        // zero, for a new adapter.
        Datas.count = 0;
        Datas.filedeletes.clear();
        this.showimage = img;
    }

    @Override
    public int getCount() {
        // Rows come from Datas.names, not from the ArrayAdapter's own list, which stays empty.
        return Datas.names.size();
    }
    public View getView(final int position, View convertView, ViewGroup parent){
        Handle handle = null;
        if(convertView == null){
            handle = new Handle();
            //view
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.custom_list_download,null);
            handle.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.id_bg_download);
            //ten
            handle.textView = (TextView)convertView.findViewById(R.id.id_ten_download);
            //check box
            handle.checkBox = (CheckBox)convertView.findViewById(R.id.id_check_delete);
            //button
            handle.imageButton = (ImageButton)convertView.findViewById(R.id.id_status_download);
            handle.status = (TextView) convertView.findViewById(R.id.id_status);
            // The status text is hidden once, at inflation, and nothing here shows it again.
            handle.status.setVisibility(View.GONE);
            convertView.setTag(handle);
        }else {
            handle = (Handle)convertView.getTag();
        }
        //set về tên
        handle.textView.setText((SpannableString)Datas.names.get(position));
        handle.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send(position);
            }
        });
        handle.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send(position);
            }
        });
        // A reused row shows this position's own tick; the old listener is dropped first so that
        // setting it changes no selection.
        handle.checkBox.setOnCheckedChangeListener(null);
        handle.checkBox.setChecked(Datas.filedeletes.contains(Datas.listanimedownload.get(position)));
        handle.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: ticking two rows gives count 2 and shows the bar; unticking both brings
                // count back to 0 and hides it.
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
        if(!showimage){
            handle.imageButton.setVisibility(View.GONE);
        }
        return convertView;
    }
    /**
     * Points diranime at the tapped folder and refills Datas.tap with only the plain files
     * directly inside it, skipping subfolders. The files are sorted by File's natural path order,
     * and then the offline viewer opens. An empty folder leaves tap empty.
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
        Intent intent = new Intent(getContext(), xem_tap_offline.class);
        // The viewer receives the display name in the name extra.
        intent.putExtra("name", Datas.names.get(pos).toString());
        getContext().startActivity(intent);
    }
    private class Handle{
        public TextView textView,status;
        public ImageButton imageButton;
        public CheckBox checkBox;
        public RelativeLayout relativeLayout;
    }
}
