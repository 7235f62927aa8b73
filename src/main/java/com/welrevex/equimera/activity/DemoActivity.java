package com.welrevex.equimera.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrevex.equimera.BaseActivity;
import com.welrevex.equimera.R;
import com.welrevex.equimera.adapter.PagerAdapter;
import com.welrevex.equimera.fragment.DemoPageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Four-page intro. Indicators numbered 1–4 follow pager positions 0–3, and tapping an indicator
 * jumps to its page.
 */
public class DemoActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private TextView btnOmitir;

    private ImageView pageInd1, pageInd2, pageInd3, pageInd4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void injectViews() {

        setContentView(R.layout.fragment_demo);

        pager = (ViewPager) findViewById(R.id.pager);

        btnOmitir = (TextView) findViewById(R.id.demoPage_btn_omitir);

        pageInd1 = (ImageView) findViewById(R.id.demoPage_page_indicator1);
        pageInd2 = (ImageView) findViewById(R.id.demoPage_page_indicator2);
        pageInd3 = (ImageView) findViewById(R.id.demoPage_page_indicator3);
        pageInd4 = (ImageView) findViewById(R.id.demoPage_page_indicator4);

        btnOmitir.setOnClickListener(this);

        pageInd1.setOnClickListener(this);
        pageInd2.setOnClickListener(this);
        pageInd3.setOnClickListener(this);
        pageInd4.setOnClickListener(this);

        fragments = new ArrayList<Fragment>();
        // List index is the pager position, so fragment order is page order.
        fragments.add(new DemoPageFragment(1));
        fragments.add(new DemoPageFragment(2));
        fragments.add(new DemoPageFragment(3));
        fragments.add(new DemoPageFragment(4));

        pagerAdapter = new PagerAdapter(getFragmentManager(), fragments);

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

    }

    /**
     * Back just finishes, returning to whichever screen started the demo.
     */
    @Override
    public void onBackPressed(){
        finish();
    }

    /**
     * ind is 1-based. Any value outside 1–4 leaves every indicator unchanged.
     */
    private void setPageIndicator(int ind) {
        switch (ind) {
            case 1:
                pageInd1.setImageResource(R.drawable.pasos_on);
                pageInd2.setImageResource(R.drawable.pasos_off);
                pageInd3.setImageResource(R.drawable.pasos_off);
                pageInd4.setImageResource(R.drawable.pasos_off);
                break;

            case 2:
                pageInd1.setImageResource(R.drawable.pasos_off);
                pageInd2.setImageResource(R.drawable.pasos_on);
                pageInd3.setImageResource(R.drawable.pasos_off);
                pageInd4.setImageResource(R.drawable.pasos_off);
                break;

            case 3:
                pageInd1.setImageResource(R.drawable.pasos_off);
                pageInd2.setImageResource(R.drawable.pasos_off);
                pageInd3.setImageResource(R.drawable.pasos_on);
                pageInd4.setImageResource(R.drawable.pasos_off);
                break;
            case 4:
                pageInd1.setImageResource(R.drawable.pasos_off);
                pageInd2.setImageResource(R.drawable.pasos_off);
                pageInd3.setImageResource(R.drawable.pasos_off);
                pageInd4.setImageResource(R.drawable.pasos_on);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int pos, float per, int pixels) {

    }

    @Override
    public void onPageSelected(int pos) {
        // Pager positions are 0-based, so the third page, pos 2, lights indicator 3. This is not
        // called for the page shown first, so the initial indicator images come from the layout.
        setPageIndicator(pos + 1);
    }


    @Override
    public void onClick(View v) {
        // Pager pages are zero-based, indicators are numbered from 1
        switch (v.getId()) {
            // Skip closes the demo from any page.
            case R.id.demoPage_btn_omitir:
                finish();
                break;

            case R.id.demoPage_page_indicator1:
                pager.setCurrentItem(0);
                break;

            case R.id.demoPage_page_indicator2:
                pager.setCurrentItem(1);
                break;

            case R.id.demoPage_page_indicator3:
                pager.setCurrentItem(2);
                break;

            case R.id.demoPage_page_indicator4:
                pager.setCurrentItem(3);
                break;
        }

    }
}
