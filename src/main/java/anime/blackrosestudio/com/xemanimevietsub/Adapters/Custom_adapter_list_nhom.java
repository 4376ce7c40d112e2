/*
 * Shows a two-level expandable list in which each group title keys into sub_items and sub_links,
 * two lists of child titles and links that line up by index. When built, the adapter reads the
 * stored highlight names from csdl_hightlight into names and starts loading an interstitial ad.
 * Child rows whose title is in names are drawn in the vang color. Tapping a child either shows the
 * ad and runs SendRequest when the ad closes, or runs SendRequest at once. SendRequest stores the
 * title, reloads the highlight list and starts a RequestLinks task on the link.
 */
package anime.blackrosestudio.com.xemanimevietsub.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.Handles.RequestLinks;
import anime.blackrosestudio.com.xemanimevietsub.R;
import anime.blackrosestudio.com.xemanimevietsub.csdl.csdl_hightlight;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Custom_adapter_list_nhom extends BaseExpandableListAdapter {
    /**
     * Group titles in display order; each title is also the key used to look up sub_items and
     * sub_links.
     */
    private ArrayList<String> items;
    private HashMap<String,ArrayList<String>> sub_items;
    /**
     * Links for each group, matched by index with sub_items: the child at index i in sub_items
     * uses the link at index i here.
     */
    private HashMap<String ,ArrayList<String>> sub_links;
    private Context context;
    private InterstitialAd mInterstitialAd;
    /**
     * Titles read from the highlight database; find checks child titles against this list to
     * choose their color.
     */
    private List<String> names = new ArrayList<>();
    private csdl_hightlight csdlHightlight;

    public Custom_adapter_list_nhom(ArrayList<String> items, HashMap<String, ArrayList<String>> sub_items, HashMap<String, ArrayList<String>> sub_links, Context context) {
        this.context = context;
        this.items = items;
        this.sub_items = sub_items;
        this.sub_links = sub_links;
        // Loads the highlight names before any row is drawn, so the first getChildView already
        // knows which titles to tint.
        getalldatabase();
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.ads_3));
        requestNewInterstitial();
    }

    /**
     * Appends column 0 of every cursor row to names without clearing it first, so a refresh must
     * clear names beforehand, as Reload does, or entries repeat. The database helper is created
     * here only if needed and is reused after that.
     */
    private void getalldatabase() {
        if(csdlHightlight == null){
            csdlHightlight = new csdl_hightlight(context);
        }

        Cursor cursor = csdlHightlight.get();
        // moveToFirst returns false on an empty cursor, which leaves names as it was.
        if (cursor.moveToFirst()) {
            do {
                names.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    /**
     * Linear scan using equals, stopping at the first match; an empty names list gives false at
     * once.
     */
    private boolean find(String name){
        boolean result = false;
        if(names.size() != 0){
            for(String item : names){
                if(item.equals(name)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
    /**
     * Re-reads the highlight names and redraws, so a title just added by SendRequest shows in the
     * highlight color.
     */
    public void Reload(){
        names.clear();
        getalldatabase();
        notifyDataSetChanged();
    }

    private void requestNewInterstitial() {
        // Marks the emulator as a test device and starts loading. isLoaded stays false until
        // loading ends, so taps made before that go straight to the request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Extra text size in pixels taken from the settings preferences, default 0.
     */
    private int fontSize(){
        return context.getSharedPreferences("settings",Context.MODE_PRIVATE).getInt("fontsize",0);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child list is looked up by the group's title, so every entry of items needs a key in
        // sub_items.
        return sub_items.get(items.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sub_items.get(items.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HandlerData data = null;
        if(convertView == null){
            data = new HandlerData();
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_listview_danh_sach,null);
            data.textView = (TextView) convertView.findViewById(R.id.id_custom_text_nhom);
            // The extra size is added only when the view is first inflated; a recycled view
            // already has the larger size, so adding it again would grow the text on each reuse.
            data.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.textView.getTextSize()+fontSize());
            convertView.setTag(data);
        }
        else{
            data = (HandlerData)convertView.getTag();
        }
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"font");
        data.textView.setTypeface(typeface, Typeface.BOLD);
        //set text
        data.textView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        data.textView.setText(items.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        HandlerData data = null;
        if (convertView == null) {
            data = new HandlerData();
            //layout
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.custom_listview_danh_sach, null);
            data.linearLayout = (LinearLayout)convertView.findViewById(R.id.layout_cutom_danh_sach);
            //text
            data.textView = (TextView)convertView.findViewById(R.id.id_custom_text_nhom);
            data.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.textView.getTextSize()+fontSize());
            convertView.setTag(data);
        }
        else{
            data = (HandlerData)convertView.getTag();
        }

        //set font
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"font");
        data.textView.setTypeface(typeface);

        // set text
        String text = sub_items.get(items.get(groupPosition)).get(childPosition);
        // Titles stored in the highlight database use vang, and all others use the platform tab
        // text color. Because the color is set on every bind, a recycled row never keeps the color
        // of the row it showed before.
        if(find(text)){
            data.textView.setTextColor(context.getResources().getColor(R.color.vang));
        }else{
            data.textView.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
        }
        data.textView.setText(text);
        // A final copy so the click listeners below can reach this row's TextView.
        final HandlerData finalData = data;
        data.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an ad is ready it is shown, and the request waits for onAdClosed; otherwise
                // the request runs now. Each tap sets a new ad listener that replaces the earlier
                // one, so the close callback acts on the child tapped most recently.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }else {
                    SendRequest(sub_items.get(items.get(groupPosition)).get(childPosition),sub_links.get(items.get(groupPosition)).get(childPosition), finalData.textView);
                }
                mInterstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        SendRequest(sub_items.get(items.get(groupPosition)).get(childPosition),sub_links.get(items.get(groupPosition)).get(childPosition), finalData.textView);
                        super.onAdClosed();
                    }
                });
            }
        });
        // Sets the same action on the text, so a tap on the text and a tap on the row behave
        // alike.
        data.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }else {
                    SendRequest(sub_items.get(items.get(groupPosition)).get(childPosition),sub_links.get(items.get(groupPosition)).get(childPosition), finalData.textView);
                }
                mInterstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        SendRequest(sub_items.get(items.get(groupPosition)).get(childPosition),sub_links.get(items.get(groupPosition)).get(childPosition), finalData.textView);
                        super.onAdClosed();
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Adds the title to the highlight database and calls Reload so the tapped row changes color.
     * It then stores the title in the shared Datas.namevideo and runs RequestLinks with the link
     * as its only parameter.
     */
    private void SendRequest(String name,String link, TextView textView) {
        if(csdlHightlight == null){
            csdlHightlight = new csdl_hightlight(context);
        }
        csdlHightlight.Add(name);
        Reload();
        Datas.namevideo = name;
        RequestLinks requestLinks = new RequestLinks(context);
        // THREAD_POOL_EXECUTOR lets several RequestLinks tasks run at the same time instead of
        // waiting in the default serial queue.
        requestLinks.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,link);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; clicks are handled by the listeners set in getChildView.
        return false;
    }

    /**
     * Row holder kept in each view's tag so recycled rows skip findViewById; only child rows fill
     * linearLayout.
     */
    private class HandlerData{
        public LinearLayout linearLayout;
        public TextView textView;
    }
}
