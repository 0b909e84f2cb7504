/*
 * Carries one merchant record whose fields are bound by JSON key, with getters for most fields and
 * a toString that writes the record back as JSON.
 */
package it.velbenor.lab.citybusnapoli.dao;

import com.google.gson.annotations.SerializedName;

import com.google.gson.Gson;

/**
 * One merchant record. It has no constructor or setters, so its fields change only through
 * annotated binding by the SerializedName keys.
 */
public class Esercente {

	@SerializedName("ragione_sociale")
	private String ragioneSociale;
	@SerializedName("telefono")
	private String telefono;
	@SerializedName("indirizzo")
	private String indirizzo;
	/**
	 * quartiere, comune and provincia have no getter here; they come out only through toString.
	 */
	@SerializedName("quartiere")
	private String quartiere;
	@SerializedName("comune")
	private String comune;
	@SerializedName("provincia")
	private String provincia;
	@SerializedName("apertura1")
	private String apertura1;
	@SerializedName("apertura2")
	private String apertura2;
	@SerializedName("chiusura")
	private String chiusura;
	@SerializedName("attivita")
	private String attivita;
	/**
	 * Latitude and longitude are boxed Doubles, so they stay null when their keys are absent and
	 * callers unboxing them must check first.
	 */
	@SerializedName("latitudine")
	private Double latitudine;
	@SerializedName("longitudine")
	private Double longitudine;

	public final String getApertura1() {
		return this.apertura1;
	}

	public final String getApertura2() {
		return this.apertura2;
	}

	public final String getAttivita() {
		return this.attivita;
	}

	public final String getChiusura() {
		return this.chiusura;
	}

	public final String getIndirizzo() {
		return this.indirizzo;
	}

	public final Double getLatitudine() {
		return this.latitudine;
	}

	public final Double getLongitudine() {
		return this.longitudine;
	}

	public final String getRagioneSociale() {
		return this.ragioneSociale;
	}

	public final String getTelefono() {
		return this.telefono;
	}

	/**
	 * A fresh Gson per call serializes under the SerializedName keys, leaving out null fields by
	 * Gson's default.
	 */
	public final String toString() {
		return new Gson().toJson(this);
	}
}
