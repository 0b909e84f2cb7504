/*
 * Carries one ticket record bound by JSON key, with getters for its pnr, QR list and state and
 * three timestamp strings reformatted for display. getFormattedTimestamp converts the timestamp
 * itself, while the validity bounds go through DateUtils.formatDate; toString writes the record
 * back as JSON.
 */
package it.velbenor.lab.citybusnapoli.dao;

import com.google.gson.annotations.SerializedName;

import com.google.gson.Gson;

import dates.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A ticket record filled through the SerializedName keys. The STATE_ constants are the string values that
 * state is compared against.
 */
public class Ticket {

	public static String STATE_CREATED = "CREATED";
	public static String STATE_ACTIVATED = "ACTIVATED";
	public static String STATE_USED = "USED";
	public static String STATE_EXPIRED = "EXPIRED";
	public static String STATE_BLOCKED = "BLOCKED";
	public static String STATE_UNBLOCKED = "UNBLOCKED";
	public static String STATE_CANCELLED = "CANCELLED";

	@SerializedName("customer_id")
	private String customerId;

	@SerializedName("destination")
	private String destination;

	@SerializedName("fare_code")
	private String fareCode;

	@SerializedName("fare_type")
	private String fareType;

	@SerializedName("firebase_uid")
	private String firebaseUid;

	@SerializedName("id")
	private String id;

	@SerializedName("last_used_change")
	private String lastUsedChange;

	@SerializedName("operator_code")
	private String operatorCode;

	@SerializedName("operator_id")
	private String operatorId;

	@SerializedName("origin")
	private String origin;

	@SerializedName("pnr")
	private String pnr;

	@SerializedName("product_id")
	private String productId;

	/**
	 * qr and transitions are bound from JSON arrays and stay null when their keys are absent.
	 */
	@SerializedName("qr")
	private List<String> qr;

	@SerializedName("state")
	private String state;

	@SerializedName("status")
	private String status;

	@SerializedName("timestamp")
	private String timestamp;

	@SerializedName("transitions")
	private List<Transition> transitions;

	@SerializedName("validfrom")
	private String validfrom;

	@SerializedName("validto")
	private String validto;

	@SerializedName("zone")
	private String zone;

	public final String getPnr() {
		return this.pnr;
	}

	/**
	 * Returns the field itself rather than a copy, so changes made by callers reach this ticket.
	 */
	public final List getQr() {
		return this.qr;
	}

	public final String getState() {
		return this.state;
	}

	public final String getFormattedTimestamp() {
		// Both formats use the default locale and time zone, so the text is only reshaped:
		// "yyyy-MM-dd HH:mm:ss" becomes "dd/MM/yyyy HH:mm", dropping the seconds. Parsing is
		// lenient by default, so an out-of-range field such as minute 75 rolls over instead of
		// failing.
		SimpleDateFormat timestampFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = timestampFormatter.parse(this.timestamp);
			SimpleDateFormat sdfTime = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			return sdfTime.format(date);
        } catch (ParseException e) {
            // A timestamp that does not match prints a stack trace and yields an empty string.
            e.printStackTrace();
        }
        return "";
	}

	public final String getValidFromFormatted() {
		return DateUtils.formatDate(this.validfrom);
	}

	public final String getValidToFormatted() {
		return DateUtils.formatDate(this.validto);
	}

	public final String toString() {
		return new Gson().toJson(this);
	}
}
