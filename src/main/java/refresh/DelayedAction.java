/*
 * One refresh step for a line on the map. run requests the line's vehicle positions by company
 * name and line name, and hands the reply to ApiResultCallback together with the fragment, its
 * activity and the kind. Nothing in this class schedules the next step.
 */
package refresh;

import android.util.Log;

import app.bus.ui.ApiResultCallback;
import app.bus.ui.MapFragment;
import it.velbenor.lab.citybusnapoli.dao.Linea;
import it.velbenor.lab.citybusnapoli.retrofit.RestAPI;

/**
 * The map screen's periodic refresh of a realtime line (kind 1): each run asks the server for the
 * line's vehicle positions, which ApiResultCallback draws. It stops once the fragment has lost its
 * activity.
 */
public final class DelayedAction implements Runnable {
    public final MapFragment fragment;
    public final Linea linea;
    public final int kind;

    public DelayedAction(MapFragment fragment, Linea linea, int kind, boolean flag) {
        this.fragment = fragment;
        this.linea = linea;
        this.kind = kind;
    }

    @Override
    public void run() {
        // A fragment that has lost its activity ends the step before any request is sent.
        if (this.fragment.getActivity() == null) {
            return;
        }
        Log.e(this.fragment.logTag, "CaricaPosizioneVeicolo " + this.linea.getNome());
        RestAPI.getApi().getLineVehicles(this.linea.getAziendaNome(), this.linea.getNome())
                .enqueue(new ApiResultCallback(this.fragment, this.fragment.getActivity(), this.kind));
    }
}
