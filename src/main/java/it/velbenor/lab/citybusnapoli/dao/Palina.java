/*
 * Represents a stop as a map cluster item, placed by lat and lon and identified by company code
 * plus stop code. The two-argument constructor splits a "company$code" id into those parts, and
 * getId rebuilds that form when no id was stored. getTitle hands the map the stop's JSON from
 * toString.
 */
package it.velbenor.lab.citybusnapoli.dao;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterItem;

public class Palina implements ClusterItem {
	/**
	 * DELIMITATORE is public and not final, so reassigning it changes how later ids are split and
	 * built.
	 */
	public static String DELIMITATORE;

	static  {
		DELIMITATORE = "$";
	}

	private String id;
	private int tipo;
	private int classe;
	private int azienda;
	private int stato;
	private String nome;
	private String codice;
	private double lat;
	private double lon;

	/**
	 * Leaves every field at its default, zero or null, until the setters run.
	 */
	public Palina() {
	}

	public Palina(String idPalina, String nomePalina) {
		id = idPalina;
		nome = nomePalina;
		// For "3$123" azienda becomes 3 and codice "123"; an id without "$" leaves azienda 0 and
		// codice null, and a non-numeric prefix makes parseInt throw NumberFormatException.
		if (idPalina.contains(DELIMITATORE)) {
			azienda = Integer.parseInt(idPalina.substring(0, idPalina.indexOf(DELIMITATORE)));
			codice = idPalina.substring(idPalina.indexOf(DELIMITATORE) + 1);
		}
	}

	public Palina(String codicePalina, String nomePalina, double latPalina, double lonPalina, int aziendaPalina, int classePalina, int tipoPalina, int statoPalina) {
		codice = codicePalina;
		nome = nomePalina;
		stato = statoPalina;
		classe = classePalina;
		azienda = aziendaPalina;
		tipo = tipoPalina;
		lat = latPalina;
		lon = lonPalina;
	}

	public final int getAzienda()
	{
		return azienda;
	}

	public final String getAziendaNome() {
		return Linea.getAziendaNameAt(azienda);
	}

	public final int getClasse() {
		return classe;
	}

	public final String getCodice() {
		return codice;
	}

	public final String getId() {
		if (id != null) {
			return id;
		}
		// Not cached: with no stored id, azienda 1 and codice "ABC" give "1$ABC", rebuilt on every
		// call.
		return azienda + DELIMITATORE + codice;
	}

	public final double getLat() {
		return lat;
	}

	public final double getLon() {
		return lon;
	}

	public final LatLng getPosition() {
		return new LatLng(lat, lon);
	}

	public final String getNome() {
		return nome;
	}

	/**
	 * The marker title is the stop's JSON: the map reads the tapped stop back from it.
	 */
	public String getTitle() {
		return toString();
	}

	/**
	 * None: a stop's renderer gives its marker the snippet, which a re-render then keeps.
	 */
	public String getSnippet() {
		return null;
	}

	public Float getZIndex() {
		// No z-index is requested for the marker.
		return null;
	}

	public final int getStato() {
		return stato;
	}

	public final int getTipo() {
		return tipo;
	}

	public final void setAzienda(int aziendaPalina) {
		azienda = aziendaPalina;
	}

	public final void setClasse(int classePalina) {
		classe = classePalina;
	}

	public final void setCodice(String codicePalina) {
		codice = codicePalina;
	}

	public final void setLat(double latPalina) {
		lat = latPalina;
	}

	public final void setLon(double lonPalina) {
		lon = lonPalina;
	}

	public final void setNome(String nomePalina) {
		nome = nomePalina;
	}

	public final void setTipo(int tipoPalina) {
		tipo = tipoPalina;
	}

	public String toString() {
		return new Gson().toJson(this);
	}
}
