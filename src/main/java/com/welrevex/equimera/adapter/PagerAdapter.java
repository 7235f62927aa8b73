/*
 * Feeds a fixed list of android.app fragments to a support ViewPager. The pager's instantiateItem
 * and destroyItem calls are batched into one FragmentTransaction, which finishUpdate commits and
 * runs at once. A fragment is added the first time its page is needed. After that, leaving the
 * pager's range detaches it and returning attaches it again, so each page keeps the same fragment
 * instance. getCount reads the list's size directly.
 */
package com.welrevex.equimera.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of android.app fragments in a v4 ViewPager. Pages that leave the pager's range are
 * detached and attached again when they come back.
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {

    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments;
    /**
     * Pending transaction shared by one pager update. It is null between updates and is opened by
     * the first add, attach or detach.
     */
    private FragmentTransaction transaction;

    public PagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = fragments.get(position);
        // A fragment detached earlier by destroyItem is still held by the manager, so it is
        // attached again rather than added a second time.
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            transaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitAllowingStateLoss lets the update go through even after the host saved its
            // state. executePendingTransactions then runs it at once, so the fragments' views
            // exist when the pager calls isViewFromObject.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its view only after the fragment has created it, which the immediate
        // execution in finishUpdate provides.
        return ((Fragment) object).getView() == view;
    }
}
