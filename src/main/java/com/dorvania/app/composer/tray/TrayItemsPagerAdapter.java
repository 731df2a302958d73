/*
 * Supplies the pages of the tray pager, one per pack, plus a recents page at position 0 once
 * enableRecents is called. getItem builds a TrayItemsFragment for a position and fills it with the
 * recents list or the matching pack's elements. It records each fragment by position, so
 * addPackElementToRecents can refresh the recents page and removeAllFragments can remove every
 * created page in one transaction. getCount adds one for the recents page, and pack lookups shift
 * the position back by one to match.
 */
package com.dorvania.app.composer.tray;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.dorvania.model.packs.Pack;
import com.dorvania.model.packs.PackElement;
import com.dorvania.model.packs.Packs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrayItemsPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = TrayItemsPagerAdapter.class.getSimpleName();

    private boolean recentsSupported = false;
    /**
     * Held weakly; getItem loads recents only while this context is still reachable.
     */
    private WeakReference<Context> contextRef;
    private Packs packs;
    private RecentElementsManager recentElementsManager;
    /**
     * Holds the latest fragment built for each position, replaced whenever getItem runs again for
     * that position.
     */
    private Map<Integer, TrayItemsFragment> fragments;
    private final FragmentManager fragmentManager;

    public TrayItemsPagerAdapter(FragmentManager fm, Packs packs) {
        super(fm);

        this.packs = new Packs(Collections.synchronizedList(new ArrayList<Pack>()));
        this.fragments = new HashMap<>();

        this.fragmentManager = fm;
        this.packs = packs;
    }

    /**
     * Call this before the pager first asks for pages, since it changes both getCount and the
     * mapping from position to pack.
     */
    public void enableRecents(Context ctx) {
        this.contextRef = new WeakReference<>(ctx);
        this.recentElementsManager = new RecentElementsManager(ctx);
        this.recentsSupported = true;
    }

    public boolean isRecentsSupported() {
        return this.recentsSupported;
    }

    public Packs getPacks() {
        return this.packs;
    }

    /**
     * @see RecentElementsManager#addPackElement(PackElement)
     */
    public void addPackElementToRecents(PackElement element) {
        // Requires enableRecents first, because recentElementsManager is null until then.
        this.recentElementsManager.addPackElement(element);

        // The fragment receives the manager's live list, and its adapter copies that list when
        // setData runs.
        if (this.fragments.containsKey(0)) {
            this.fragments.get(0).setData(this.recentElementsManager.getPackElements());
        }
    }

    public void removeAllFragments() {
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();

        for (TrayItemsFragment fragment : this.fragments.values()) {
            transaction.remove(fragment);
        }

        transaction.commit();
    }

    @Override
    public Fragment getItem(int position) {
        TrayItemsFragment trayItemsFragment = TrayItemsFragment.newInstance();

        if (this.recentsSupported && position == 0) {
            Context ctx = this.contextRef.get();
            if (ctx != null) {
                List<PackElement> packElements = this.recentElementsManager.getPackElements();
                trayItemsFragment.setData(packElements);
            }
        } else {
            // With recents on, page 1 shows pack 0, page 2 shows pack 1, and so on.
            int packOffset = this.recentsSupported ? -1 : 0;
            List<Pack> packs = this.packs.getPacks();
            // A position past the last pack logs an error and returns a fragment with no data
            // instead of throwing.
            if (position + packOffset >= packs.size()) {
                Log.e(TAG, "Pack missing for " + position);
            } else {
                Pack pack = packs.get(position + packOffset);
                trayItemsFragment.setData(pack.getElements());
            }
        }

        this.fragments.put(position, trayItemsFragment);
        return trayItemsFragment;
    }

    @Override
    public int getCount() {
        int count = this.packs.getPacks().size();
        if (this.recentsSupported) {
            count = count + 1;
        }

        return count;
    }

    public RecentElementsManager getRecentElementsManager() {
        return this.recentElementsManager;
    }
}
