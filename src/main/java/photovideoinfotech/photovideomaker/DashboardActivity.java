/*
 * Home screen with a one-tab pager and three buttons that each open a screen. onCreate fills the
 * pager from matching lists of fragments and titles and links the TabLayout to it. It wires
 * btnCreateVideo to SelectOptionActivity, btnMagicVideo to MagicActivity and btnMyCreation to
 * CreationActivity, and none of the started intents carries extras.
 */
package photovideoinfotech.photovideomaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galbetix.photoanimation.photovideomaker.Activity.CreationActivity;
import com.galbetix.photoanimation.photovideomaker.Activity.SelectOptionActivity;
import com.galbetix.photoanimation.photovideomaker.CreationTab.CustomViewPagerAdapter;
import com.galbetix.photoanimation.photovideomaker.CreationTab.MagicVideo;
import com.galbetix.photoanimation.photovideomaker.Magic.Activity.MagicActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class DashboardActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        viewPager = findViewById(R.id.viewPager);
        tabs = findViewById(R.id.tabs);

        // Fragments and titles are paired by index, so each added fragment needs its title added
        // in the same order.
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        fragments.add(new MagicVideo());
        titles.add(getString(R.string.magic_video));
        // The support fragment manager matches the androidx Fragment list.
        viewPager.setAdapter(new CustomViewPagerAdapter(getSupportFragmentManager(), fragments, titles));
        // Creates a tab for each page and keeps the selected tab and the shown page in step.
        tabs.setupWithViewPager(viewPager);

        findViewById(R.id.btnCreateVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new screen opens on top while the dashboard stays, since nothing here
                // finishes it.
                startActivity(new Intent(DashboardActivity.this, SelectOptionActivity.class));
            }
        });
        findViewById(R.id.btnMagicVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, MagicActivity.class));
            }
        });
        findViewById(R.id.btnMyCreation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DashboardActivity.this, CreationActivity.class));
            }
        });
    }
}
