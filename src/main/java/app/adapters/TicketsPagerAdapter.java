/*
 * Supplies the two pages of the tickets screen, payment and own tickets, with titles taken from
 * string resources.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.bus.ui.PaymentFragment;
import app.bus.ui.MyTicketsFragment;

import it.velbenor.lab.citybusnapoli.R;
import it.velbenor.lab.citybusnapoli.activity.TicketsTabActivity;

public final class TicketsPagerAdapter extends FragmentPagerAdapter {
    public final TicketsTabActivity activity;

    public static final int[] titleIds;

    static {
        // Indexed by page position, so each entry must follow the order used in getItem.
        titleIds = new int[] { R.string.tickets_tab_active, R.string.tickets_tab_archive };
    }

    public TicketsPagerAdapter(final TicketsTabActivity activity, final FragmentManager manager) {
        super(manager);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
            // so a new instance is made each time.
            return new PaymentFragment();
        }
        if (position == 1) {
            return new MyTicketsFragment();
        }
        // Positions other than 0 and 1 also get a payment page, though getCount never asks for
        // them.
        return new PaymentFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Valid only for positions 0 and 1, matching titleIds.
        return activity.getResources().getString(titleIds[position]);
    }
}
