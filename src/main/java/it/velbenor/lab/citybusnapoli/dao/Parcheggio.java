/*
 * Carries one parking record bound by JSON key, exposing each field through a getter and writing
 * the whole record back out as JSON in toString.
 */
package it.velbenor.lab.citybusnapoli.dao;

import com.google.gson.annotations.SerializedName;

import com.google.gson.Gson;

/**
 * One parking record. Its fields are filled only through binding by the SerializedName keys, because there is
 * no constructor or setter.
 */
public class Parcheggio {

	/**
	 * Every value except the coordinates is kept as raw text, so any numeric or yes/no meaning
	 * must be parsed by callers.
	 */
	@SerializedName("abbonamenti")
	private String abbonamenti;
	@SerializedName("auto")
	private String auto;
	@SerializedName("colonnine")
	private String colonnine;
	@SerializedName("custodito")
	private String custodito;
	/**
	 * latitudine and longitudine are boxed Doubles that remain null when their keys are missing.
	 */
	@SerializedName("latitudine")
	private Double latitudine;
	@SerializedName("longitudine")
	private Double longitudine;
	@SerializedName("moto")
	private String moto;
	@SerializedName("nome")
	private String nome;
	@SerializedName("orario")
	private String orario;
	@SerializedName("posti")
	private String posti;
	@SerializedName("tariffa")
	private String tariffa;
	@SerializedName("ubicazione")
	private String ubicazione;
	@SerializedName("tipologia")
	private String tipologia;
	@SerializedName("accesso")
	private String accesso;
	@SerializedName("altezza")
	private String altezza;

	public final String getAbbonamenti() {
		return this.abbonamenti;
	}

	/**
	 * The number of places, as text.
	 */
	public final String getCapienza() {
		// The getter name differs from the field and its key, which are both posti.
		return this.posti;
	}

	public final String getAuto() {
		return this.auto;
	}

	public final String getColonnine() {
		return this.colonnine;
	}

	public final String getCustodito() {
		return this.custodito;
	}

	public final Double getLatitudine() {
		return this.latitudine;
	}

	public final Double getLongitudine() {
		return this.longitudine;
	}

	public final String getMoto() {
		return this.moto;
	}

	public final String getNome() {
		return this.nome;
	}

	public final String getOrario() {
		return this.orario;
	}

	public final String getTariffa() {
		return this.tariffa;
	}

	public final String getUbicazione() {
		return this.ubicazione;
	}

	public final String getTipologia() {
		return this.tipologia;
	}

	public final String getAccesso() {
		return this.accesso;
	}

	/**
	 * The maximum vehicle height, as text.
	 */
	public final String getAltezza() {
		return this.altezza;
	}

	/**
	 * A new Gson per call emits the SerializedName keys, so the output says posti rather than
	 * capienza and leaves out null fields.
	 */
	public final String toString() {
		return new Gson().toJson(this);
	}
}
