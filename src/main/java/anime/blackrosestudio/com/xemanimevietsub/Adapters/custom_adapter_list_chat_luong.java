/*
 * Lists quality choices from names, which match by index the download links in links. Tapping a
 * row's download icon starts a Downloads for a non-empty link. For any other link it shows a long
 * toast in the app font. The base ArrayAdapter gets no items, so the row count comes from names.
 */
package anime.blackrosestudio.com.xemanimevietsub.Adapters;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import anime.blackrosestudio.com.xemanimevietsub.Custom.Library;
import anime.blackrosestudio.com.xemanimevietsub.Handles.Downloads;
import anime.blackrosestudio.com.xemanimevietsub.R;

import java.util.ArrayList;
import java.util.List;

public class custom_adapter_list_chat_luong extends ArrayAdapter {
    /**
     * Row labels; label i goes with link i, so both lists must be the same length.
     */
    private ArrayList<SpannableString> names;
    private List<String> links = new ArrayList<>();
    private Library lib = new Library();
    public custom_adapter_list_chat_luong(Context context, int resource, ArrayList<SpannableString>names, List<String> links) {
        // No objects are passed to super, so only the getCount override below decides how many
        // rows are shown.
        super(context, resource);
        this.links = links;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    public View getView(final int position, View convertView, ViewGroup parent){
        HandlerData data = null;
        if(convertView == null){
            //setup handle
            data = new HandlerData();
            // view
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.custom_list_danh_sach_chat_luong,null);
            //image
            data.imageView = (ImageView) convertView.findViewById(R.id.id_download);
            //text
            data.textView = (TextView) convertView.findViewById(R.id.id_text_chat_luong);
            convertView.setTag(data);
        }else {
            data = (HandlerData) convertView.getTag();
        }
        // The listener is rebuilt on every bind so a recycled row acts on its current position,
        // not the one it was first made for.
        data.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!"".equals(links.get(position))){
                    new Downloads(links.get(position),getContext());
                }else{
                    Toast.makeText(getContext(),lib.SetTypeface("không có dữ liệu cho tập này vui lòng chọn nhóm dịch khác để xem hoặc liên hệ với chúng tôi để được trợ giúp thêm !","font",getContext()),Toast.LENGTH_LONG).show();
                }
            }
        });
        //set text
        data.textView.setText(names.get(position));
        return convertView;
    }
    /**
     * Row holder kept in the view's tag so recycled rows skip findViewById.
     */
    private class HandlerData{
        public ImageView imageView;
        public TextView textView;
    }
}
