/*
 * Pages through a caller-filled list of views, using each view itself as its page key.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public final class ViewListPagerAdapter extends PagerAdapter {
    public final ArrayList<View> views = new ArrayList<View>();

    @Override
    public final void destroyItem(final ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        // After changing views, callers must call notifyDataSetChanged for the pager to notice.
        return views.size();
    }

    @Override
    public final int getItemPosition(Object object) {
        final int index = views.indexOf(object);
        if (index == -1) {
            // A view removed from the list reports POSITION_NONE, so the pager destroys its page.
            return POSITION_NONE;
        }
        return index;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        final View view = views.get(position);
        // The view must have no parent yet, or addView throws.
        container.addView(view);
        return view;
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        // This works because instantiateItem returns the view itself as the key.
        return view == object;
    }
}
