package it.velbenor.lab.citybusnapoli.dao;

import A2.b_2;

import com.google.gson.Gson;

/**
 * A fare record filled through the b_2 keys. Only the price is exposed, and it is kept as text.
 */
public class Tariffa {

	@b_2("active")
	private Boolean active;
	@b_2("duration")
	private String duration;
	@b_2("fare_group")
	private String fareGroup;
	@b_2("hash")
	private String hash;
	@b_2("id")
	private String id;
	@b_2("operator_id")
	private String operatorId;
	@b_2("price")
	private String price;
	@b_2("product_id")
	private String productId;
	@b_2("valid_from")
	private String validFrom;
	@b_2("valid_to")
	private String validTo;
	@b_2("zone")
	private String zone;
	@b_2("zone_product_id")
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
