// Not a support-v13 class: the part the two pager adapter stand-ins here (FragmentPagerAdapter,
// FragmentStatePagerAdapter) share. Each page is an android.app.Fragment whose view the pager
// holds; every change to the pages is committed as it is asked for and carried out at the end of
// the pager's update.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

abstract class PagesOfFragments extends PagerAdapter {
    final FragmentManager manager;

    PagesOfFragments(FragmentManager manager) {
        this.manager = manager;
    }

    /** Makes the fragment for a page the pager has not shown yet. */
    public abstract Fragment getItem(int position);

    /** A change to the pages; it is committed by its caller and carried out in finishUpdate. */
    FragmentTransaction change() {
        return manager.beginTransaction();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // The pager looks for the pages' views right after this, so they are made now.
        manager.executePendingTransactions();
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        return ((Fragment) page).getView() == view;
    }
}
