/*
 * Settings screen that binds three widgets to the private settings preferences and offers three
 * confirmed deletes of local stores. Each widget is first set from its stored value (fontsize as
 * an int, chooser and auto as booleans, defaulting to 0 or false) and only then gets a listener
 * that commits every change. Each delete button opens the same dialog, whose Index picks which
 * store is emptied. An interstitial ad is requested on create and, if it has loaded by the time
 * the user leaves, is shown before the screen closes.
 */
package anime.blackrosestudio.com.xemanimevietsub;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Library;
import anime.blackrosestudio.com.xemanimevietsub.csdl.csdl_current_video;
import anime.blackrosestudio.com.xemanimevietsub.csdl.csdl_hightlight;
import anime.blackrosestudio.com.xemanimevietsub.csdl.csdl_yeu_thich;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class caidat extends AppCompatActivity {
    private Library lib = new Library();
    private Button xoa_yt, xoa_hihtlight, xoa_current;
    private TextView title0, title1, title2, title3;
    private CheckBox checkBox, checkBox1;
    private SeekBar seekBar;
    private SharedPreferences sharedPreferences;
    private InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caidat);


        // Loading starts here so the ad has the whole life of the screen to become ready; leaving
        // shows it only if isLoaded() is already true.
        mInterstitialAd = new InterstitialAd(this);

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_3));
        requestNewInterstitial();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(lib.SetTypeface(actionBar.getTitle().toString(), "font", this));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // set cac text view
        title0 = (TextView) findViewById(R.id.id_title_0);
        title1 = (TextView) findViewById(R.id.id_title_1);
        title2 = (TextView) findViewById(R.id.id_title_2);
        title3 = (TextView) findViewById(R.id.id_title_3);
        // set cac button
        xoa_yt = (Button) findViewById(R.id.id_xoa_yt);
        xoa_current = (Button) findViewById(R.id.id_xoa_current_time);
        xoa_hihtlight = (Button) findViewById(R.id.id_xoa_hightlight);
        // seekbar
        seekBar = (SeekBar) findViewById(R.id.id_seekbar_font);
        // check
        checkBox = (CheckBox) findViewById(R.id.id_chooser);
        checkBox1 = (CheckBox) findViewById(R.id.id_auto_status);
        // prefer
        sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);

        // These run after sharedPreferences is assigned because each reads a stored value at once;
        // moved above that assignment they would dereference null.
        seekbarfont();
        checkchooser();
        checkStatus();

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font");
        // Only the first button gets the system tab text colour; the other two copy its current
        // colour, so all three match.
        xoa_yt.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
        xoa_hihtlight.setTextColor(xoa_yt.getCurrentTextColor());
        xoa_current.setTextColor(xoa_yt.getCurrentTextColor());

        title1.setTypeface(typeface);
        title0.setTypeface(typeface, Typeface.BOLD);
        title2.setTypeface(typeface);
        title3.setTypeface(typeface);
        xoa_yt.setTypeface(typeface);
        xoa_hihtlight.setTypeface(typeface);
        xoa_current.setTypeface(typeface);
    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)       // All emulators
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void checkchooser() {
        // The box is restored before the listener is attached, so setting the stored value does
        // not write it straight back; an absent key reads as unchecked.
        boolean checked = sharedPreferences.getBoolean("chooser", false);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit() writes synchronously, so the new value is on disk before this callback
                // returns.
                sharedPreferences.edit().putBoolean("chooser", isChecked).commit();
            }
        });
    }

    private void checkStatus() {
        // Same restore-then-listen order as checkchooser, applied to the auto key.
        boolean checked = sharedPreferences.getBoolean("auto", false);
        checkBox1.setChecked(checked);
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean("auto", isChecked).commit();
            }
        });
    }

    private void seekbarfont() {
        // An absent key gives progress 0. Once the listener is attached, each progress change is
        // committed at once, including every step reported during a drag.
        int i = sharedPreferences.getInt("fontsize", 0);
        seekBar.setProgress(i);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sharedPreferences.edit().putInt("fontsize", progress).commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Public with a single View parameter, the shape that layout onClick handlers need; the three
     * handlers differ only in the Index 1, 2 or 3 passed to MsgboxDelete.
     */
    public void click_xoa_yt(View view) {
        MsgboxDelete("Bạn có thực sự muốn xoá ?", 1);
    }

    public void click_xoa_hightlight(View view) {
        MsgboxDelete("Bạn có thực sự muốn xoá ?", 2);
    }

    public void click_xoa_current(View view) {
        MsgboxDelete("Bạn có thực sự muốn xoá ?", 3);
    }

    /**
     * Index is final so the Yes listener can capture it: 1 empties csdl_yeu_thich, 2
     * csdl_hightlight and 3 csdl_current_video, each opened, cleared and closed inside the click.
     * Back and outside touches cannot dismiss the dialog, and No has no listener, so No only
     * closes it.
     */
    private void MsgboxDelete(String title, final int Index) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(caidat.this);
        aBuilder.setTitle(lib.SetTypeface(title, "font", getBaseContext()));
        aBuilder.setIcon(getResources().getDrawable(R.mipmap.ic_launcher));
        aBuilder.setCancelable(false);
        aBuilder.setNegativeButton(lib.SetTypeface("No", "font", getBaseContext()), null);
        aBuilder.setPositiveButton(lib.SetTypeface("Yes", "font", getBaseContext()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Index == 1) {
                    csdl_yeu_thich csdl = new csdl_yeu_thich(caidat.this);
                    csdl.delete();
                    csdl.close();
                    // Only the first store has a screen to refresh; a null Datas.fragmentYeuThich
                    // means none is held, so the refresh is skipped.
                    if (Datas.fragmentYeuThich != null)
                        Datas.fragmentYeuThich.SetData();
                } else if (Index == 2) {
                    csdl_hightlight csdl = new csdl_hightlight(caidat.this);
                    csdl.delete();
                    csdl.close();
                } else if (Index == 3) {
                    csdl_current_video csdl = new csdl_current_video(caidat.this);
                    csdl.delete();
                    csdl.close();
                }
                // The success toast appears after any Index, including values outside 1 to 3 that
                // delete nothing.
                Toast.makeText(caidat.this, lib.SetTypeface("Xoá thành công.", "font", caidat.this), Toast.LENGTH_LONG).show();
            }
        });
        aBuilder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the ad loaded, the screen stays open until the ad closes and the listener below
        // finishes it; without a loaded ad it finishes at once.
        if (item.getItemId() == android.R.id.home) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                finish();
                super.onBackPressed();
            }

            // Set on every Up press and replacing any earlier listener, so closing the ad triggers
            // a single finish.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                    super.onAdClosed();
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back only shows a loaded ad here; the key event then continues to the normal handling in
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mInterstitialAd.isLoaded())
                mInterstitialAd.show();
        }
        return super.onKeyUp(keyCode, event);
    }
}
