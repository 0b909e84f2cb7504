package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.AppUtils;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import it.velbenor.lab.citybusnapoli.R;

/**
 * Group header whose arrow shows the expanded state. The collapsed state is saved per line class and
 * company.
 */
public final class ExpandableGroupHolder extends ParentViewHolder {
    public TextView titleView;
    public ImageView iconView;
    public int lineClass;
    public int company;
    public ImageView arrowView;

    public ExpandableGroupHolder(final View view) {
        super(view);
    }

    /**
     * Sets the arrow's rotation directly, with no animation: 180 when expanded, 0 when collapsed.
     */
    @Override
    public final void setExpanded(final boolean expanded) {
        super.setExpanded(expanded);
        final ImageView arrow = this.arrowView;
        if (expanded) {
            arrow.setRotation(180.0f);
        } else {
            arrow.setRotation(0);
        }
    }

    @Override
    public final void onExpansionToggled(final boolean shouldExpand) {
        Animation animation;
        final View arrow = (View) this.arrowView;
        final Context ctx = arrow.getContext();
        // lineClass and company are joined as text. For example, lineClass 12 and company 3 append
        // "123" to the key.
        final String prefKey = arrow.getContext().getString(R.string.PREF_FILTRO_AZIENDA) + this.lineClass + this.company;
        // shouldExpand is the state before the toggle, so this saves the new expanded state,
        // which Azienda.isAziendaEnabled reads, before the animation starts.
        AppUtils.putPrefValue(ctx, !shouldExpand, prefKey);
        if (shouldExpand) {
            // Both animations end at 0 degrees, pivoting on the arrow's center. Fill-after keeps
            // that last frame.
            animation = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            animation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        animation.setDuration(200L);
        animation.setFillAfter(true);
        arrow.startAnimation(animation);
    }
}
