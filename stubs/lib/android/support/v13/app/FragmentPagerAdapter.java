// Stand-in for android.support.v13.app.FragmentPagerAdapter (support-v13, not served by any
// registry), written from its callers: a pager of framework fragments that keeps every page it has
// made. A page leaving the pager is detached, and coming back is attached again; each page is
// tagged with the pager's id and its position, so the FragmentManager finds it again, also after
// the activity is made anew.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagesOfFragments {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "pager " + container.getId() + " page " + position;
        Fragment page = manager.findFragmentByTag(tag);
        if (page == null) {
            page = getItem(position);
            change().add(container.getId(), page, tag).commitAllowingStateLoss();
        } else {
            change().attach(page).commitAllowingStateLoss();
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        change().detach((Fragment) page).commitAllowingStateLoss();
    }
}
