/*
 * Builds a swipeable pager of HomePageFragment pages, one per month offset from 0 to
 * MESES_ANTERIORES, and hands them to PagerAdapter. The pages use the child fragment manager, so
 * they live inside this fragment. A new page list and adapter are made each time the view is
 * created.
 */
package com.welrevex.equimera.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrevex.equimera.EquimeraApplication;
import com.welrevex.equimera.R;
import com.welrevex.equimera.adapter.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipes through the monthly totals: the current month first, then the earlier months whose
 * charges CobroDAO.deleteOld (150 days) still keeps whole.
 */
public class HomeFragment extends Fragment {

    /**
     * With 4, the loop below makes 5 pages, for offsets 0, 1, 2, 3 and 4.
     */
    private static final int MESES_ANTERIORES = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        List<Fragment> paginas = new ArrayList<Fragment>();
        for (int i = 0; i <= MESES_ANTERIORES; i++) {
            paginas.add(new HomePageFragment(i));
        }
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The child manager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        pager.setAdapter(new PagerAdapter(getChildFragmentManager(), paginas));

        // Sent on every onCreateView, so each return to the screen is counted again.
        EquimeraApplication.sendToAnalytics(getActivity(), R.string.analytics_home);

        return view;
    }
}
