package it.velbenor.lab.citybusnapoli.dao;

import com.google.gson.annotations.SerializedName;

import com.google.gson.Gson;

/**
 * A fare record filled through the SerializedName keys. Only the price is exposed, and it is kept as text.
 */
public class Tariffa {

	@SerializedName("active")
	private Boolean active;
	@SerializedName("duration")
	private String duration;
	@SerializedName("fare_group")
	private String fareGroup;
	@SerializedName("hash")
	private String hash;
	@SerializedName("id")
	private String id;
	@SerializedName("operator_id")
	private String operatorId;
	@SerializedName("price")
	private String price;
	@SerializedName("product_id")
	private String productId;
	@SerializedName("valid_from")
	private String validFrom;
	@SerializedName("valid_to")
	private String validTo;
	@SerializedName("zone")
	private String zone;
	@SerializedName("zone_product_id")
	private String zoneProductId;

	public final String getPrice() {
		return this.price;
	}

	/**
	 * Gson skips null fields by default.
	 */
	public final String toString() {
		return new Gson().toJson(this);
	}
}
