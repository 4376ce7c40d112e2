// Stand-in for the Firebase client and its remote-config database, which can't be reached from
// here. Values live in this process: one stored with setValue reaches its path's listeners through
// onDataChange on the main thread; a path with nothing stored answers onCancelled, as an
// unreachable database does. goOffline stops syncing: registered listeners hear nothing more.
package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Firebase {
    private static final Map<String, Object> values = new HashMap<String, Object>();
    private static final Map<String, List<ValueEventListener>> listeners = new HashMap<String, List<ValueEventListener>>();
    private final String path;

    public Firebase(String url) {
        path = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static void setAndroidContext(Context context) {
    }

    public Firebase child(String name) {
        return new Firebase(path + "/" + name);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        if (list == null) {
            list = new ArrayList<ValueEventListener>();
            listeners.put(path, list);
        }
        list.add(listener);
        deliver(listener, values.get(path));
        return listener;
    }

    public void setValue(Object value) {
        if (value == null)
            values.remove(path);
        else
            values.put(path, value);
        List<ValueEventListener> list = listeners.get(path);
        if (list != null && value != null)
            for (ValueEventListener listener : list)
                deliver(listener, value);
    }

    public static void goOffline() {
        listeners.clear();
    }

    private static void deliver(final ValueEventListener listener, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (value != null)
                    listener.onDataChange(new DataSnapshot(value));
                else
                    listener.onCancelled(new FirebaseError());
            }
        });
    }
}
