package photovideoinfotech.photovideomaker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galbetix.photoanimation.photovideomaker.CreationTab.CustomViewPagerAdapter;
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

        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        viewPager.setAdapter(new CustomViewPagerAdapter(getSupportFragmentManager(), fragments, titles));
        tabs.setupWithViewPager(viewPager);
    }
}
