// Stand-in for the HListView library's horizontal list, which no registry here serves: it shows
// its adapter's views side by side, redraws them when the adapter's data changes, and reports a
// tap on an item to its OnItemClickListener.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {
    private final LinearLayout row;
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        // A null adapter throws here; the library's HListView, like ListView, accepts it.
        adapter.registerDataSetObserver(observer);
        row.removeAllViews();
        fill();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Unlike the library, which builds only visible items, every item gets a child here, and its
     * own click listener is replaced.
     */
    private void fill() {
        int count = adapter.getCount();
        while (row.getChildCount() > count)
            row.removeViewAt(row.getChildCount() - 1);
        for (int i = 0; i < count; i++) {
            View old = i < row.getChildCount() ? row.getChildAt(i) : null;
            final View view = adapter.getView(i, old, row);
            if (view != old) {
                if (old != null)
                    row.removeViewAt(i);
                row.addView(view, i);
            }
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClick(HListView.this, view, position, adapter.getItemId(position));
                }
            });
        }
    }
}
