/*
 * Extends a stop with an ordinal position and a direction string, with "As" and "Di" as the
 * direction constants, filling the inherited fields through Palina's setters.
 */
package it.velbenor.lab.citybusnapoli.dao;

import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;

public class Percorso extends Palina implements ClusterItem {

	public static String VERSO_ASCENDENTE = "As";

	public static String VERSO_DISCENDENTE = "Di";
	private int ord;
	private String verso;
	private ArrayList<String> messaggi;

	/**
	 * lat and lon are unboxed and must be non-null; stato stays 0 and id null, so getId builds
	 * azienda$codice.
	 */
	public Percorso(String codPalina, String nomePalina, Double lat, Double lon, String versoPalina, int progressivo, int azienda, int classe, int tipo) {
		setCodice(codPalina);
		setNome(nomePalina);
		setLat(lat.doubleValue());
		setLon(lon.doubleValue());
		verso = versoPalina;
		ord = progressivo;
		setClasse(classe);
		setAzienda(azienda);
		setTipo(tipo);
		messaggi = null;
	}

	public final int getOrd() {
		return ord;
	}

	public final String getVerso() {
		return verso;
	}

	public final String toString() {
		return new Gson().toJson(this);
	}
}
