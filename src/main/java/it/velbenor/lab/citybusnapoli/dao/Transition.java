/*
 * Holds one ticket transition's date and transit code as JSON-bound text, with no accessors.
 */
package it.velbenor.lab.citybusnapoli.dao;

import com.google.gson.annotations.SerializedName;

public class Transition {

	@SerializedName("date")
	private String date;

	@SerializedName("transitcode")
	private String transitcode;

}
