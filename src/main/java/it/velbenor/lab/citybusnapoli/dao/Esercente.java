package it.velbenor.lab.citybusnapoli.dao;

import A2.b_2;

import com.google.gson.Gson;

/**
 * One merchant record. It has no constructor or setters, so its fields change only through
 * annotated binding by the b_2 keys.
 */
public class Esercente {

	@b_2("ragione_sociale")
	private String ragioneSociale;
	@b_2("telefono")
	private String telefono;
	@b_2("indirizzo")
	private String indirizzo;
	@b_2("quartiere")
	private String quartiere;
	@b_2("comune")
	private String comune;
	@b_2("provincia")
	private String provincia;
	@b_2("apertura1")
	private String apertura1;
	@b_2("apertura2")
	private String apertura2;
	@b_2("chiusura")
	private String chiusura;
	@b_2("attivita")
	private String attivita;
	/**
	 * Boxed, so a missing coordinate stays null and callers must check before unboxing.
	 */
	@b_2("latitudine")
	private Double latitudine;
	@b_2("longitudine")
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
	 * Gson skips null fields by default, so only the fields that are set appear.
	 */
	public final String toString() {
		return new Gson().toJson(this);
	}
}
