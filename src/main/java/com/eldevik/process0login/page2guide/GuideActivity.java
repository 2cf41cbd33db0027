/*
 * Builds one full-page ImageView for each guide picture and pages through them in a ViewPager,
 * using ActionInstructionsAdapter over that view list. Tapping the guide icon opens MainActivity
 * and closes the guide.
 */
package com.eldevik.process0login.page2guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.eldevik.kcoach.MainActivity;
import com.eldevik.kcoach.R;
import com.eldevik.process7newsport.page02newactiondetails.ActionInstructionsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide: its pages, and a button into the app.
 */
public class GuideActivity extends Activity {

    /**
     * The array order is the page order; adding a drawable here adds a page.
     */
    private static final int[] PAGES = {R.drawable.guide_viewpager_1, R.drawable.guide_viewpager_2,
            R.drawable.guide_viewpager_3, R.drawable.guide_viewpager_4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_guide);
        List<View> pages = new ArrayList<View>();
        // All page views are built up front and held in memory by the pager's adapter.
        for (int page : PAGES) {
            ImageView image = new ImageView(this);
            image.setImageResource(page);
            pages.add(image);
        }
        ((ViewPager) findViewById(R.id.vPager)).setAdapter(new ActionInstructionsAdapter(pages));
        findViewById(R.id.guide_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // Finishing keeps Back on the main screen from reopening the guide.
                finish();
            }
        });
    }
}
