/*
 * Keeps the map in step with the selected page of route steps. Each selection stops the line
 * refresh, clears the vehicle markers and draws the step. For a transit step on a known line, it
 * also loads that line between the step's departure and arrival stops.
 */
package app.bus.ui;

import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import com.google.maps.model.DirectionsStep;

import app.repo.TransitDao;
import it.velbenor.lab.citybusnapoli.dao.Linea;

public final class StepPageListener implements ViewPager.OnPageChangeListener {
    public final MapFragment fragment;

    public StepPageListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        this.fragment.stopLineRefresh();
        this.fragment.clearTransitMarkers();
        // An out-of-range position only clears; e.g. with 3 steps, position 3 draws nothing.
        if (position < this.fragment.routeSteps.size() && position >= 0) {
            Linea line;
            this.fragment.showRouteStep(position);
            if (this.fragment.routeSteps.size() >= 0 && ((DirectionsStep) this.fragment.routeSteps.get(position)).transitDetails != null) {
                String lineShortName = ((DirectionsStep) this.fragment.routeSteps.get(position)).transitDetails.line.shortName;
                // A known line is found by its upper-cased short name; the line is then fetched
                // again by the unchanged name and loaded only if that lookup also succeeds.
                if (lineShortName != null && !TextUtils.isEmpty(lineShortName) && TransitDao.getLineaByNome(this.fragment.getActivity(), lineShortName.toUpperCase()) != null) {
                    line = TransitDao.getLineaByNome(this.fragment.getActivity(), ((DirectionsStep) this.fragment.routeSteps.get(position)).transitDetails.line.shortName);
                    if (line != null) {
                        this.fragment.loadLine(line, ((DirectionsStep) this.fragment.routeSteps.get(position)).transitDetails.departureStop.name, ((DirectionsStep) this.fragment.routeSteps.get(position)).transitDetails.arrivalStop.name, true);
                    }
                }
            }

        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
