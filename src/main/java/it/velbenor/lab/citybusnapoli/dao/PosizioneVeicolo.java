/*
 * Holds one vehicle position as text fields, with static tag names set in the static initializer.
 * createIcon turns a position into a marker bitmap: it inflates a layout, shows or hides an
 * occupancy badge, picks a card colour from the direction known for the line at the destination or
 * origin node, and renders the view with IconGenerator. hasValidCoordinates reports whether lat
 * and lon parse as numbers.
 */
package it.velbenor.lab.citybusnapoli.dao;

import app.repo.TransitDao;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.google.maps.android.ui.IconGenerator;

import it.velbenor.lab.citybusnapoli.R;
import misc.LogLevels;

public class PosizioneVeicolo {

	/**
	 * The tag constants start null and are filled by the static block below, which runs before any
	 * outside code can read them.
	 */
	public static String ROOT_TAG = null;
	public static String LAT_TAG = null;
	public static String POSIZIONE_VEICOLO_TAG = null;
	public static String LON_TAG = null;
	public static String LINEA_TAG = null;
	public static String STATO_TAG = null;
	public static String VEICOLO_TAG = null;
	public static String CAPDST_TAG = null;
	public static String NODDES_TAG = null;
	public static String OCCUPAZIONE_TAG = null;
	public static String TIME_TAG = null;
	public static String NODOR_TAG = null;
	private String capDst;
	private String lat;
	private String lon;
	private String linea;
	private String noddes;
	private Integer occupazione;
	private String time;
	private String veicolo;
	private String nodor;
	private String verso;

	static {
		ROOT_TAG = "ArrayOfPosizioneVeicolo";
		LAT_TAG = "lat";
		POSIZIONE_VEICOLO_TAG = "PosizioneVeicolo";
		LON_TAG = "lon";
		LINEA_TAG = "linea";
		STATO_TAG = "stato";
		VEICOLO_TAG = "veicolo";
		CAPDST_TAG = "capDst";
		NODDES_TAG = "noddes";
		OCCUPAZIONE_TAG = "occupazione";
		TIME_TAG = "time";
		NODOR_TAG = "nodor";
	}

	public final Bitmap createIcon(FragmentActivity activity) {
		IconGenerator iconFactory = new IconGenerator(activity);
		// The layout is inflated without a parent, and each call uses a fresh IconGenerator, so
		// every icon is built from scratch.
		View customMarkerView = activity.getLayoutInflater().inflate(R.layout.bus_icon_view, null);
		ImageView markerImageView = customMarkerView.findViewById(R.id.marker_image);
		LinearLayout occupazioneContainer = customMarkerView.findViewById(R.id.occupazioneContainer);
		// The occupancy badge shows only when occupazione is exactly 1, and null hides it.
		if (occupazione == null || occupazione != 1) occupazioneContainer.setVisibility(View.GONE);
		else occupazioneContainer.setVisibility(View.VISIBLE);
		CardView cv = customMarkerView.findViewById(R.id.imageBackgroundCV);
		// Colour by direction at the destination node first, then at the origin node
		if (LogLevels.hasVerso(TransitDao.getVerso(activity, linea, noddes), 1)) {
			cv.setCardBackgroundColor(activity.getResources().getColor(R.color.red_dark));
			iconFactory.setContentView(customMarkerView);
			// A null background makes the icon just the inflated view, without IconGenerator's
			// default bubble.
			iconFactory.setBackground(null);
			return iconFactory.makeIcon();
		} else if (LogLevels.hasVerso(TransitDao.getVerso(activity, linea, noddes), 2)) {
			cv.setCardBackgroundColor(activity.getResources().getColor(R.color.green_jungle));
			iconFactory.setContentView(customMarkerView);
			iconFactory.setBackground(null);
			return iconFactory.makeIcon();
		} else if (LogLevels.hasVerso(TransitDao.getVerso(activity, linea, nodor), 1)) {
			cv.setCardBackgroundColor(activity.getResources().getColor(R.color.red_dark));
			iconFactory.setContentView(customMarkerView);
			iconFactory.setBackground(null);
			return iconFactory.makeIcon();
		} else if (LogLevels.hasVerso(TransitDao.getVerso(activity, linea, nodor), 2)) {
			cv.setCardBackgroundColor(activity.getResources().getColor(R.color.green_jungle));
			iconFactory.setContentView(customMarkerView);
			iconFactory.setBackground(null);
			return iconFactory.makeIcon();
		} else if (linea.equals("EXTR") && !capDst.equals("")) {
			cv.setCardBackgroundColor(activity.getResources().getColor(R.color.purple_light));
			iconFactory.setContentView(customMarkerView);
			iconFactory.setBackground(null);
			return iconFactory.makeIcon();
		} else if (linea.equals("EXTR")) {
			cv.setCardBackgroundColor(activity.getResources().getColor(R.color.orange_deep));
			iconFactory.setContentView(customMarkerView);
			iconFactory.setBackground(null);
			return iconFactory.makeIcon();
		}
		// Any other line with no known direction gets gray_default.
		cv.setCardBackgroundColor(activity.getResources().getColor(R.color.gray_default));
		iconFactory.setContentView(customMarkerView);
		iconFactory.setBackground(null);
		return iconFactory.makeIcon();
	}

	public final String getLat() {
		return lat;
	}

	public final String getLinea() {
		return linea;
	}

	public final String getLon() {
		return lon;
	}

	public final String getNoddes() {
		return noddes;
	}

	public final String getNodor() {
		return nodor;
	}

	public final Integer getOccupazione() {
		return occupazione;
	}

	public final String getVeicolo() {
		return veicolo;
	}

	public final boolean hasValidCoordinates() {

		// Null or empty text fails before parsing; otherwise each value must parse as a double, so
		// "40.85" passes, surrounding spaces are tolerated by parseDouble, and "abc" fails.
		if (lat == null || lat.equals("") || lon == null || lon.equals(""))
			return false;

		try {
			Double.parseDouble(lat);
			Double.parseDouble(lon);
		}
		catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * capDst is the only field with a setter, and it drives the EXTR colour choice in createIcon.
	 */
	public final void setCapDst(String capDstPosizioneVeicolo) {
		capDst = capDstPosizioneVeicolo;
	}
}
