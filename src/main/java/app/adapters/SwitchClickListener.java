/*
 * Routes a click to one action chosen by the integer type, casting target to the type that action
 * needs. The actions toggle a floating action menu, forward a click to a floating action button,
 * cancel a task, dismiss a fragment or dialog, reset a target, collapse or expand a company's
 * lines, open a ticket, or open and close the drawer. Cases 3, 5 and 6 are guarded by
 * ErrorHandler.disabledClasses and hand any throwable to ErrorHandler.handleThrowable together
 * with this listener.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import app.dialogs.DialogHolder;
import errors.ErrorHandler;
import app.lifecycle.Resettable;
import app.tasks.Cancelable;
import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.activity.TicketActivity;
import it.velbenor.lab.citybusnapoli.dao.Linea;

import java.util.ArrayList;

/**
 * 0: LineCardViewHolder
 * 1: TicketViewHolder
 * 2: MainActivity
 * 3: Cancelable
 * 4: DialogFragment
 * 5: Resettable
 * 6: DialogHolder
 * 7: FloatingActionButton
 * other: FloatingActionMenu
 */
public final class SwitchClickListener implements View.OnClickListener {

    /**
     * Values other than 0 to 7 take the default branch and treat target as a FloatingActionMenu.
     */
    public final int type;
    public final Object target;

    public SwitchClickListener(@NonNull Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            default: {
                // Floating Action Menu
                FloatingActionMenu menu = (FloatingActionMenu) target;
                // The menu's own animation setting is used for both opening and closing.
                boolean animate = menu.isAnimated();
                if (menu.isOpened())
                    menu.close(animate);
                else
                    menu.open(animate);
                break;
            }
            case 7: {
                // Floating Action Button
                FloatingActionButton button = (FloatingActionButton) target;
                // The click is forwarded only when the button has a listener; otherwise nothing
                // happens.
                if (button.hasOnClickListeners())
                    button.callOnClick();
                break;
            }
            // Once ErrorHandler has recorded this listener in disabledClasses, later clicks skip the
            // action instead of retrying it. Cases 5 and 6 follow the same rule.
            case 3: {
                // Cancel the task
                if (!ErrorHandler.disabledClasses.contains(this)) {
                    try {
                        ((Cancelable) target).cancel();
                    } catch (Throwable e) {
                        ErrorHandler.handleThrowable(e, this);
                    }
                }
                break;
            }
            case 4: {
                // Dismiss the popup
                ((DialogFragment) target).dismiss();
                break;
            }
            case 6: {
                // Dismiss the dialog
                if (!ErrorHandler.disabledClasses.contains(this)) {
                    try {
                        ((DialogHolder) target).dialog.dismiss();
                    } catch (Throwable e) {
                        ErrorHandler.handleThrowable(e, this);
                    }
                }
                break;
            }
            case 5: {
                // Reset the target
                if (!ErrorHandler.disabledClasses.contains(this)) {
                    try {
                        ((Resettable) target).reset();
                    } catch (Throwable e) {
                        ErrorHandler.handleThrowable(e, this);
                    }
                }
                break;
            }
            // Toggles the company id in collapsedCompanies, then rebinds the header and the following rows
            // of that company, whose cards LineAdapter hides while the company is collapsed.
            case 0: {
                // Collapse or expand the lines of the same company
                LineCardViewHolder holder = (LineCardViewHolder) target;
                final Linea linea = (Linea) holder.adapter.lines.get(holder.getAdapterPosition());
                final int company = linea.getAzienda();
                LineAdapter adapter = holder.adapter;
                // Toggles the company. For example, company 3 not yet in the set is added and
                // becomes collapsed, and a second click removes it again.
                if (adapter.collapsedCompanies.contains(Integer.valueOf(company)))
                    adapter.collapsedCompanies.remove(Integer.valueOf(company));
                else
                    adapter.collapsedCompanies.add(Integer.valueOf(company));
                // Counts the same-company rows that follow the clicked row. For example, clicking
                // position 4 when rows 5 and 6 share its company and row 7 does not gives count 2,
                // so rows 4 to 6 are rebound.
                int position = holder.getAdapterPosition();
                ArrayList following = new ArrayList<>();
                int i = position + 1;
                int count = 0;
                ArrayList lines = adapter.lines;
                // Collect the lines that follow with the same company
                while (i < lines.size() && ((Linea) lines.get(i)).getAzienda() == company) {
                    count++;
                    following.add((Linea) lines.get(i));
                    i++;
                }
                adapter.notifyItemRangeChanged(position, count + 1);
                break;
            }
            case 1: {
                // Open the Ticket Info Activity
                TicketViewHolder holder = (TicketViewHolder) target;
                Intent myIntent = new Intent(holder.adapter.activity, TicketActivity.class);
                // The ticket is passed to TicketActivity as its toString text under EXTRA_TICKET.
                myIntent.putExtra("EXTRA_TICKET", holder.adapter.tickets.get(holder.getAdapterPosition()).toString());
                holder.adapter.activity.startActivity(myIntent);
                break;
            }
            case 2: {
                // Open/Close navigation drawer
                MainActivity activity = (MainActivity) target;
                // While the main fragment is shown, the click acts as back. If the main fragment
                // is still shown afterwards, the method returns without syncing the toggle.
                if (activity.isMainFragmentShown()) {
                    activity.onBackPressed();
                    if (activity.isMainFragmentShown())
                        return;
                } else {
                    if (activity.navigationDrawer.isDrawerOpen())
                        activity.navigationDrawer.closeDrawer();
                    else
                        activity.navigationDrawer.openDrawer();
                }
                // Brings the drawer toggle icon in line with the drawer's new open or closed
                // state.
                activity.navigationDrawer.getActionBarDrawerToggle().syncState();
                break;
            }
        }
    }

}
