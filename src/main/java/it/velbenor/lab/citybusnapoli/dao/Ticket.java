package it.velbenor.lab.citybusnapoli.dao;

import A2.b_2;

import com.google.gson.Gson;

import dates.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A ticket record filled through the b_2 keys. The STATE_ constants are the string values that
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

	@b_2("customer_id")
	private String customerId;

	@b_2("destination")
	private String destination;

	@b_2("fare_code")
	private String fareCode;

	@b_2("fare_type")
	private String fareType;

	@b_2("firebase_uid")
	private String firebaseUid;

	@b_2("id")
	private String id;

	@b_2("last_used_change")
	private String lastUsedChange;

	@b_2("operator_code")
	private String operatorCode;

	@b_2("operator_id")
	private String operatorId;

	@b_2("origin")
	private String origin;

	@b_2("pnr")
	private String pnr;

	@b_2("product_id")
	private String productId;

	@b_2("qr")
	private List<String> qr;

	@b_2("state")
	private String state;

	@b_2("status")
	private String status;

	@b_2("timestamp")
	private String timestamp;

	@b_2("transitions")
	private List<Transition> transitions;

	@b_2("validfrom")
	private String validfrom;

	@b_2("validto")
	private String validto;

	@b_2("zone")
	private String zone;

	public final String getPnr() {
		return this.pnr;
	}

	/**
	 * A raw list whose elements are the qr strings.
	 */
	public final List getQr() {
		return this.qr;
	}

	public final String getState() {
		return this.state;
	}

	public final String getFormattedTimestamp() {
		// Both formatters are created for each call, because SimpleDateFormat is not thread-safe.
		// Both use the device's default time zone and locale.
		SimpleDateFormat timestampFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The expected input is "yyyy-MM-dd HH:mm:ss". The output is "dd/MM/yyyy HH:mm", which
            // drops the seconds. Text after the seconds is ignored.
            Date date = timestampFormatter.parse(this.timestamp);
			SimpleDateFormat sdfTime = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			return sdfTime.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returned when parsing fails.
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
