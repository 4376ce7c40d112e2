/*
 * Builds the home screen: a drawer toggled from the action bar, and a three-page ViewPager. Static
 * Datas fields are set before the pages are created, because the pages and other screens read
 * them. The options menu opens the drawer, the settings screen or a Facebook intent built by
 * Library.
 */
package anime.blackrosestudio.com.xemanimevietsub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import anime.blackrosestudio.com.xemanimevietsub.Custom.Datas;
import anime.blackrosestudio.com.xemanimevietsub.Custom.Library;
import anime.blackrosestudio.com.xemanimevietsub.Fragments.fragment_tai_ve;
import anime.blackrosestudio.com.xemanimevietsub.Fragments.fragment_trang_chu;
import anime.blackrosestudio.com.xemanimevietsub.Fragments.fragment_yeu_thich;

/**
 * Home screen: the home, favourites and downloads pages side by side, and a drawer that
 * fragment_trang_chu fills with the genres.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Library provides the styled page titles and the Facebook intent.
     */
    private Library library = new Library();
    /**
     * Kept as a field because onOptionsItemSelected passes each tapped item to it first.
     */
    private ActionBarDrawerToggle toggle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // These static fields are set before any page is created, since fragment_trang_chu fills
        // Datas.listView with the genres.
        Datas.context = this;
        Datas.listView = (ListView) findViewById(R.id.id_list_the_loai);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.id_drawer);
        // Both accessibility descriptions, for the open and closed drawer, use the app name.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        // syncState must follow the listener and the up button, so the indicator matches whether
        // the drawer is open.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.syncState();
        // Each page is created once here, and getItem hands out these same instances.
        final Fragment[] pages = {new fragment_trang_chu(), new fragment_yeu_thich(), new fragment_tai_ve()};
        final String[] titles = {"Trang chủ", "Yêu thích", "Tải về"};
        ViewPager viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        // All three pages stay alive, since other screens reach them through Datas.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The title text is run through Library.SetTypeface with the "font" argument; the
                // CharSequence it returns is what the tab strip shows.
                return library.SetTypeface(titles[position], "font", MainActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(this).inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer, so that button never
        // reaches the checks below.
        if (toggle.onOptionsItemSelected(item))
            return true;
        if (item.getItemId() == R.id.id_cai_dat)
            startActivity(new Intent(this, caidat.class));
        else if (item.getItemId() == R.id.id_facebook_tb)
            startActivity(library.getOpenFacebookIntent(this));
        // After starting settings or Facebook, the item still goes on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
