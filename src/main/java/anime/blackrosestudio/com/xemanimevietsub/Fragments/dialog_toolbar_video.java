/*
 * Shows the video screen's small toolbar as a dialog with two buttons, reload and back. Both call
 * into the player stored in Datas.xemAnime, which must be set before either is tapped.
 */
package anime.blackrosestudio.com.xemanimevietsub.Fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.R;

public class dialog_toolbar_video extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // No title bar and a transparent window background, so only the inflated layout is
        // visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the dialog created above hosts the view.
        View view = inflater.inflate(R.layout.dialog_toolbar_video,container,false);
        ImageView reload = (ImageView) view.findViewById(R.id.id_reload_video);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Through the player's reload, which clears its end flag, so the position is
                // kept again while the video replays.
                Datas.xemAnime.reload(v);
                 // Dismissed only after reload has been asked for.
                 dialog_toolbar_video.this.dismiss();
                 }
        });
        ImageView Close = (ImageView) view.findViewById(R.id.id_back_video);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike reload, this handler does not dismiss the dialog; what happens to it is
                // left to back().
                Datas.xemAnime.back();
            }
        });
        return view;
    }
}
