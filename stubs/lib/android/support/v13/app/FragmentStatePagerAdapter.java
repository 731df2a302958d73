// Stand-in for android.support.v13.app.FragmentStatePagerAdapter (support-v13, not served by any
// registry), written from its callers: a pager of framework fragments that keeps only the pages on
// hand. A page leaving the pager is removed and only its saved state is kept, to be given to the
// fragment made for that page next time. saveState / restoreState carry the kept states and the
// pages on hand across a new activity, so those pages are not made twice.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagesOfFragments {
    private static final String KEPT_STATES = "kept page states";
    private static final String PAGES_ON_HAND = "pages on hand";

    private final SparseArray<Fragment> onHand = new SparseArray<>();
    private SparseArray<Fragment.SavedState> kept = new SparseArray<>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment page = onHand.get(position);
        if (page == null) {
            page = getItem(position);
            page.setInitialSavedState(kept.get(position));
            onHand.put(position, page);
            change().add(container.getId(), page).commitAllowingStateLoss();
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment page = (Fragment) object;
        kept.put(position, page.isAdded() ? manager.saveFragmentInstanceState(page) : null);
        onHand.remove(position);
        change().remove(page).commitAllowingStateLoss();
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        state.putSparseParcelableArray(KEPT_STATES, kept);
        int[] positions = new int[onHand.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = onHand.keyAt(i);
            // A page its owner took out of the FragmentManager has nothing to hand back.
            if (onHand.valueAt(i).isAdded()) {
                manager.putFragment(state, PAGES_ON_HAND + positions[i], onHand.valueAt(i));
            }
        }
        state.putIntArray(PAGES_ON_HAND, positions);
        return state;
    }

    @Override
    public void restoreState(Parcelable saved, ClassLoader loader) {
        Bundle state = (Bundle) saved;
        state.setClassLoader(loader);
        kept = state.getSparseParcelableArray(KEPT_STATES);
        onHand.clear();
        for (int position : state.getIntArray(PAGES_ON_HAND)) {
            Fragment page = manager.getFragment(state, PAGES_ON_HAND + position);
            if (page != null) {
                onHand.put(position, page);
            }
        }
    }
}
