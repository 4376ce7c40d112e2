/*
 * Splash screen that styles its two labels with asset fonts and then picks the next step by
 * connectivity. With a network up it passes this activity as both arguments to server and calls
 * GetServer; otherwise it starts MainActivity directly.
 */
package anime.blackrosestudio.com.xemanimevietsub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import anime.blackrosestudio.com.xemanimevietsub.server.server;

public class banner extends AppCompatActivity {
    private TextView title, dang_tai;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);

        title = (TextView) findViewById(R.id.id_title);
        dang_tai = (TextView) findViewById(R.id.id_dang_tai);


        // Both fonts come from the app assets: font1.ttf is applied bold to the title, and the
        // asset named just font goes to the loading label.
        Typeface typeFace = Typeface.createFromAsset(this.getAssets(), "font1.ttf");
        title.setTypeface(typeFace, Typeface.BOLD);

        typeFace = Typeface.createFromAsset(this.getAssets(), "font");
        dang_tai.setTypeface(typeFace);


        if (checknetwork()) {
            new server(banner.this, this).GetServer();
        } else {
            Intent intent_main = new Intent(banner.this, MainActivity.class);
            startActivity(intent_main);
        }


    }

    /**
     * Offline means no active network at all (null) or one that is neither connected nor
     * connecting, so a connection still being set up already counts as online.
     */
    private boolean checknetwork() {
        ConnectivityManager cm =
                (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }
}
