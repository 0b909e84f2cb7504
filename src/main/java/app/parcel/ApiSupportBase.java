/*
 * Empty abstract base that makes every subclass implement the listed interface.
 */
package app.parcel;

public abstract class ApiSupportBase
   implements com.google.android.gms.common.api.e {
}
