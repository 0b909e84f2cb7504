/*
 * Rebuilds objects from Android parcels for one type chosen by a fixed index, and writes one of
 * those types, ServiceRequest, back out. Every framed read runs the same steps through
 * LocaleContextWrapper: take the end offset, loop over headers and dispatch on the low 16 bits of
 * each, skip unknown ids, check the end, then build. Writing uses DensityUtils in the mirror
 * order: begin, a header plus a value for each field, finish. Three private holder classes collect
 * the parsed fields for glyphs, ground overlays and markers, then build the real object through
 * its public setters. The only state is the final index.
 */
package com.google.android.gms.common.api;

import cmp.settings.LocaleContextWrapper;

import util.DensityUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import items.Item;
import items.ItemList;
import items.ItemListHolder;
import receiver.IRemoteReceiver;
import receiver.RemoteReceiver;
import receiver.RemoteReceiverProxy;
import receiver.RemoteReceiverStub;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import android.accounts.Account;
import android.graphics.Color;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.ConnectionInfo;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.ServiceRequest;
import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.AccountResponse;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.ButtCap;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.AdvancedMarkerOptions;
import com.google.android.gms.maps.model.FeatureStyle;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PinConfig;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.gms.maps.model.SquareCap;
import com.google.android.gms.maps.model.StampStyle;
import com.google.android.gms.maps.model.StrokeStyle;
import com.google.android.gms.maps.model.StyleSpan;
import com.google.android.gms.maps.model.TextureStyle;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;

/**
 * A single Parcelable.Creator serving 29 types, chosen by the index given at construction. Both
 * methods map the index to the same type: 0 Scope, 1 Status, 9 ServiceRequest, 10 CameraPosition, 19
 * LatLngBounds, 20 LatLng, 27 RemoteReceiver, 28 ItemListHolder, and so on. Any index outside 0 to
 * 28, negatives included, falls to ItemList in both methods. Every type is read as a framed set of
 * tagged fields, except index 27, which is a bare binder.
 */
public final class ApiParcelCreator implements Parcelable.Creator {

    /**
     * Both newArray and createFromParcel switch on this on every call. It is final, so one
     * instance never changes the type it produces between calls.
     */
    public final int type;
    /**
     * type fixes the class for the whole life of this creator. It is never range-checked, so an
     * out-of-range value behaves as ItemList.
     */
    public ApiParcelCreator(int type) {
        this.type = type;
    }

    /**
     * Writes ServiceRequest in the layout that createFromParcel case 9 reads: ids 1 to 8, then 10 to 15. Id 9
     * is not written here and has no case there, so an id 9 from any other writer would be skipped
     * by the reader. A new field needs the same id on both sides.
     */
    public static void a(ServiceRequest value, Parcel parcel, int flags) {
        // The value returned here goes back to finishObject at the end, so every field has to be
        // written between the two calls.
        int start = DensityUtils.beginObject(20293, parcel);
        // Each fixed-size field is a header declaring 4 bytes, followed by exactly one writeInt.
        // The declared size and the bytes that follow must stay equal.
        DensityUtils.writeHeader(parcel, 1, 4);
        // Fields 1, 2 and 3 carry value.a, value.b and value.c. Case 9 of createFromParcel reads
        // them back as its first three constructor arguments.
        parcel.writeInt(value.a);
        DensityUtils.writeHeader(parcel, 2, 4);
        parcel.writeInt(value.b);
        DensityUtils.writeHeader(parcel, 3, 4);
        parcel.writeInt(value.c);
        // Field 4 is the string value.d. On the reading side it becomes string4, the fourth
        // ServiceRequest argument.
        DensityUtils.writeString(parcel, 4, value.d, false);
        // Field 5 carries the binder value.e, which is read back with readBinder into the fifth
        // argument.
        DensityUtils.writeBinder(parcel, 5, value.e);
        // flags is passed on to every typed-array and parcelable write, so the nested objects in
        // fields 6, 8, 10 and 11 are written with the same flags as this one.
        DensityUtils.writeTypedArray(parcel, 6, value.f, flags);
        // Field 7 is a Bundle. When it is present, the reader replaces its own empty default
        // Bundle with it.
        DensityUtils.writeBundle(parcel, 7, value.g, false);
        DensityUtils.writeParcelable(parcel, 8, value.h, flags, false);
        // The ids keep value.i and value.j apart. Giving each the other's id would swap them in
        // the rebuilt request, because the reader assigns by id and not by position.
        DensityUtils.writeTypedArray(parcel, 10, value.i, flags);
        DensityUtils.writeTypedArray(parcel, 11, value.j, flags);
        // Booleans are written as an int, 1 for true and 0 for false, under the same size-4 header
        // as the plain ints around them.
        boolean kValue = value.k;
        DensityUtils.writeHeader(parcel, 12, 4);
        parcel.writeInt(kValue ? 1 : 0);
        // Field 13, value.l, is a plain int with the same 4-byte header pattern. It lands in
        // int13, the twelfth constructor argument on the reading side.
        int lValue = value.l;
        DensityUtils.writeHeader(parcel, 13, 4);
        parcel.writeInt(lValue);
        boolean mValue = value.m;
        DensityUtils.writeHeader(parcel, 14, 4);
        parcel.writeInt(mValue ? 1 : 0);
        // Field 15, value.n, is written last and is also the last ServiceRequest argument when
        // read back.
        DensityUtils.writeString(parcel, 15, value.n, false);
        // finishObject uses start to close the frame, which gives the reader the end offset that
        // bounds its loop. Anything written after this call lies outside the object, and a reader
        // would take it as whatever follows in the parcel.
        DensityUtils.finishObject(start, parcel);
    }

    /**
     * The caller supplies size. Zero gives an empty array, and a negative size throws
     * NegativeArraySizeException, as any Java array creation does.
     */
    @Override
    public final Object[] newArray(int size) {
        // These cases must match the cases in createFromParcel one for one. Changing the order in
        // only one method would make arrays of one type and objects of another.
        switch (type) {
            case 0:
                return new Scope[size];
            case 1:
                return new Status[size];
            case 2:
                return new TelemetryData[size];
            case 3:
                return new MethodInvocation[size];
            case 4:
                return new com.google.android.gms.common.internal.zat[size];
            case 5:
                return new AccountResponse[size];
            case 6:
                return new RootTelemetryConfiguration[size];
            case 7:
                return new ConnectionInfo[size];
            case 8:
                return new ConnectionTelemetryConfiguration[size];
            case 9:
                return new ServiceRequest[size];
            case 10:
                return new CameraPosition[size];
            case 11:
                return new StrokeStyle[size];
            case 12:
                return new StyleSpan[size];
            case 13:
                return new Tile[size];
            case 14:
                return new VisibleRegion[size];
            case 15:
                return new Cap[size];
            case 16:
                return new FeatureStyle[size];
            case 17:
                // The element type is the nested class PinConfig.Glyph, the same class that case
                // 17 of createFromParcel builds through GlyphFields.
                return new PinConfig.Glyph[size];
            case 18:
                return new GroundOverlayOptions[size];
            case 19:
                return new LatLngBounds[size];
            case 20:
                return new LatLng[size];
            case 21:
                return new MapStyleOptions[size];
            case 22:
                return new AdvancedMarkerOptions[size];
            case 23:
                return new PatternItem[size];
            case 24:
                return new PinConfig[size];
            case 25:
                return new PolylineOptions[size];
            case 26:
                return new StampStyle[size];
            case 27:
                // RemoteReceiver arrays are typed here like all the others, even though case 27
                // reads its object as a bare binder rather than a framed set of fields.
                return new RemoteReceiver[size];
            case 28:
                return new ItemListHolder[size];
            default:
                return new ItemList[size];
        }
    }

    /**
     * The return type is Object, so callers cast to the class chosen by type. After a framed case,
     * the position has reached that object's end offset, so the next read from the same parcel
     * starts at whatever follows.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Every framed case follows the same order: take the end offset, read tagged fields up to
        // it, check the end, and only then build the object.
        switch (type) {
            case 0: {
                // The loop below stops once the position reaches this end offset, so field reading
                // stays inside this object and never runs into whatever follows it in the parcel.
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                int int1 = 0;
                String string2 = null;
                // Fields are read in whatever order they arrive, so ids 1 then 2 decode the same
                // as 2 then 1. If an id repeats, the later value overwrites the earlier one. An id
                // that never appears leaves its variable at the default set above.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // The cast to char keeps only the low 16 bits of the header as the field id.
                    // For example, a header of 0x00040003 selects case 3. The full header is still
                    // passed to the read helpers.
                    switch ((char) header) {
                        case 1:
                            int1 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 2:
                            string2 = LocaleContextWrapper.readString(header, parcel);
                            break;
                        default:
                            // Unknown ids are skipped rather than rejected, so a parcel carrying
                            // extra fields still decodes.
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                // This runs after the loop, so the position is checked against the end offset
                // before the object is built.
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // Scope gets field 1 as its int and field 2 as its string. Either may be missing,
                // which gives 0 or null.
                return new Scope(int1, string2);
            }
            // Status is read from four fields: an int, a string and two nested parcelables. Each
            // nested value goes to readParcelable with the header and its class's own CREATOR, so
            // that class decodes the inner object and the outer loop then continues.
            case 1: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                int int1 = 0;
                String string2 = null;
                PendingIntent pendingIntent = null;
                ConnectionResult intentResult = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            int1 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 2:
                            string2 = LocaleContextWrapper.readString(header, parcel);
                            break;
                        case 3:
                            pendingIntent = (PendingIntent) LocaleContextWrapper.readParcelable(parcel, header, PendingIntent.CREATOR);
                            break;
                        case 4:
                            intentResult = (ConnectionResult) LocaleContextWrapper.readParcelable(parcel, header, ConnectionResult.CREATOR);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // The arguments follow ids 1 to 4 in order. For example, a parcel holding only
                // field 1 with the value 16 yields Status(16, null, null, null).
                return new Status(int1, string2, pendingIntent, intentResult);
            }
            case 2: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                int int1 = 0;
                ArrayList list = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            int1 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 2:
                            // The elements of field 2 are decoded by q_2.CREATOR. The list stays
                            // null, not empty, when the field is absent.
                            list = LocaleContextWrapper.readTypedList(parcel, header, MethodInvocation.CREATOR);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // The int from field 1 is the first argument and the list from field 2 the second,
                // matching their ids.
                return new TelemetryData(int1, list);
            }
            case 3: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                // Fields 4 and 5 are read as longs through readLong. The locals are declared in a
                // different order from the ids, but the constructor call below follows the ids.
                long long4 = 0;
                long long5 = 0;
                String string6 = null;
                String string7 = null;
                int int1 = 0;
                int int2 = 0;
                int int3 = 0;
                int int8 = 0;
                // int9 starts at -1, unlike the other numbers. A parcel without field 9 therefore
                // gives q_2 -1 in that slot, while every other missing int or long is 0.
                int int9 = -1;
                // Each header's id selects one of nine slots. An id of 0, or of 10 or more,
                // reaches the default branch and is skipped.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            int1 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 2:
                            int2 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 3:
                            int3 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 4:
                            long4 = LocaleContextWrapper.readLong(header, parcel);
                            break;
                        case 5:
                            long5 = LocaleContextWrapper.readLong(header, parcel);
                            break;
                        case 6:
                            string6 = LocaleContextWrapper.readString(header, parcel);
                            break;
                        case 7:
                            string7 = LocaleContextWrapper.readString(header, parcel);
                            break;
                        case 8:
                            int8 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 9:
                            int9 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // The arguments follow ids 1 to 9 exactly, so the longs come fourth and fifth and
                // the two strings sixth and seventh.
                return new MethodInvocation(int1, int2, int3, long4, long5, string6, string7, int8, int9);
            }
            case 4: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                int int1 = 0;
                Account account = null;
                GoogleSignInAccount googleSignInAccount = null;
                int int3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            int1 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 2:
                            // Fields 2 and 4 are nested parcelables, decoded by Account.CREATOR
                            // and GoogleSignInAccount.CREATOR. Each stays null when its field is
                            // absent.
                            account = (Account) LocaleContextWrapper.readParcelable(parcel, header, Account.CREATOR);
                            break;
                        case 3:
                            int3 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 4:
                            googleSignInAccount = (GoogleSignInAccount) LocaleContextWrapper.readParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // The constructor takes the Account from field 2, the int from field 3 and the
                // GoogleSignInAccount from field 4, in that order.
                return new com.google.android.gms.common.internal.zat(account, int3, googleSignInAccount);
            }
            case 5: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                // AccountResponse combines an int, a raw binder, a nested ConnectionResult and two
                // booleans. The booleans stay false when their fields are missing.
                ConnectionResult intentResult = null;
                int int1 = 0;
                IBinder binder = null;
                boolean flag4 = false;
                boolean flag5 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            int1 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 2:
                            binder = LocaleContextWrapper.readBinder(header, parcel);
                            break;
                        case 3:
                            intentResult = (ConnectionResult) LocaleContextWrapper.readParcelable(parcel, header, ConnectionResult.CREATOR);
                            break;
                        case 4:
                            flag4 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        case 5:
                            flag5 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // The arguments follow ids 1 to 5 in order, so the binder from field 2 is second
                // and the ConnectionResult from field 3 is third.
                return new AccountResponse(int1, binder, intentResult, flag4, flag5);
            }
            case 6: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                int int1 = 0;
                int int4 = 0;
                int int5 = 0;
                boolean flag2 = false;
                boolean flag3 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            int1 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 2:
                            // Ids 2 and 3 hold the booleans, and ids 1, 4 and 5 hold the ints.
                            // Missing booleans stay false and missing ints stay 0.
                            flag2 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        case 3:
                            flag3 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        case 4:
                            int4 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 5:
                            int5 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // The constructor takes the fields in a different order from their ids: 1, 4 and 5
                // first, then the booleans from 2 and 3. Keep this mapping in step if either side
                // changes.
                return new RootTelemetryConfiguration(int1, flag2, flag3, int4, int5);
            }
            case 7: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                Bundle bundle = null;
                Feature[] tokens = null;
                int int3 = 0;
                ConnectionTelemetryConfiguration configuration = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            // A missing field 1 leaves the extras null here. Case 9, by contrast,
                            // starts its Bundle as an empty one.
                            bundle = LocaleContextWrapper.readBundle(header, parcel);
                            break;
                        case 2:
                            // Field 2 is an array of Feature objects, decoded element by element
                            // through Feature.CREATOR. It stays null when absent.
                            tokens = (Feature[]) LocaleContextWrapper.readTypedArray(parcel, header, Feature.CREATOR);
                            break;
                        case 3:
                            int3 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 4:
                            configuration = (ConnectionTelemetryConfiguration) LocaleContextWrapper.readParcelable(parcel, header, ConnectionTelemetryConfiguration.CREATOR);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // ConnectionInfo is filled by assigning fields after the loop instead of through a constructor.
                // Fields 1 to 4 go to extras, features, c and telemetryConfiguration in id order.
                ConnectionInfo result = new ConnectionInfo();
                result.extras = bundle;
                result.features = tokens;
                result.c = int3;
                result.telemetryConfiguration = configuration;
                return result;
            }
            case 8: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                int[] intArray4 = null;
                int[] intArray6 = null;
                int int5 = 0;
                boolean flag2 = false;
                boolean flag3 = false;
                RootTelemetryConfiguration configuration = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            // Field 1 is a nested RootTelemetryConfiguration decoded through that
                            // class's CREATOR. Case 6 of this switch builds the same class.
                            configuration = (RootTelemetryConfiguration) LocaleContextWrapper.readParcelable(parcel, header, RootTelemetryConfiguration.CREATOR);
                            break;
                        case 2:
                            flag2 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        case 3:
                            flag3 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        case 4:
                            // Fields 4 and 6 are int arrays, each read whole by readIntArray. Both
                            // stay null, not empty, when absent.
                            intArray4 = LocaleContextWrapper.readIntArray(header, parcel);
                            break;
                        case 5:
                            int5 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 6:
                            intArray6 = LocaleContextWrapper.readIntArray(header, parcel);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // The arguments follow ids 1 to 6, so the nested configuration comes first and the
                // two int arrays come fourth and sixth.
                return new ConnectionTelemetryConfiguration(configuration, flag2, flag3, intArray4, int5, intArray6);
            }
            case 9: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                // Fields 6, 10 and 11 start from the static arrays ServiceRequest.o and ServiceRequest.p rather than
                // null. A parcel that omits them still yields these arrays, and only a field that
                // is actually present replaces them.
                Scope[] scopes = ServiceRequest.o;
                // The bundle starts as a new empty Bundle, so a parcel without field 7 gives an
                // empty bundle rather than null.
                Bundle bundle = new Bundle();
                Feature[] tokens10 = ServiceRequest.p;
                // tokens11 is seeded from tokens10 before the loop, so when field 11 is absent it
                // holds ServiceRequest.p itself, never the array read for field 10.
                Feature[] tokens11 = tokens10;
                // The flags, ints and single objects below start at false, 0 or null. Only the
                // arrays and the Bundle above start non-null.
                boolean flag12 = false;
                int int13 = 0;
                boolean flag14 = false;
                String string4 = null;
                IBinder binder = null;
                Account account = null;
                String string15 = null;
                int int1 = 0;
                int int2 = 0;
                int int3 = 0;
                // Ids 1 to 8 and 10 to 15 each have a case. Id 9 and any id above 15 fall through
                // to skipField.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            int1 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 2:
                            int2 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 3:
                            int3 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 4:
                            string4 = LocaleContextWrapper.readString(header, parcel);
                            break;
                        case 5:
                            binder = LocaleContextWrapper.readBinder(header, parcel);
                            break;
                        case 6:
                            // Field 6 replaces the default Scope array only when that id appears.
                            // Its elements are decoded through Scope.CREATOR.
                            scopes = (Scope[]) LocaleContextWrapper.readTypedArray(parcel, header, Scope.CREATOR);
                            break;
                        case 7:
                            bundle = LocaleContextWrapper.readBundle(header, parcel);
                            break;
                        case 8:
                            account = (Account) LocaleContextWrapper.readParcelable(parcel, header, Account.CREATOR);
                            break;
                        case 10:
                            tokens10 = (Feature[]) LocaleContextWrapper.readTypedArray(parcel, header, Feature.CREATOR);
                            break;
                        case 11:
                            tokens11 = (Feature[]) LocaleContextWrapper.readTypedArray(parcel, header, Feature.CREATOR);
                            break;
                        case 12:
                            flag12 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        case 13:
                            int13 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 14:
                            flag14 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        case 15:
                            string15 = LocaleContextWrapper.readString(header, parcel);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // The arguments follow ids 1 to 8 and then 10 to 15, the same order in which
                // method a writes them.
                return new ServiceRequest(int1, int2, int3, string4, binder, scopes, bundle, account, tokens10, tokens11, flag12, int13, flag14, string15);
            }
            case 10: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                // All three floats default to 0.0. A parcel carrying only field 2 therefore gives
                // a camera at that target with zoom, tilt and bearing all 0.
                float float4 = 0.0f;
                LatLng latLng = null;
                float float5 = 0.0f;
                float float3 = 0.0f;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            latLng = (LatLng) LocaleContextWrapper.readParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case 3:
                            float3 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 4:
                            float4 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 5:
                            float5 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // CameraPosition takes target, zoom, tilt and bearing, which are fields 2 to 5 in
                // that order. No field 1 is read, so an id 1 would be skipped.
                return new CameraPosition(latLng, float3, float4, float5);
            }
            case 11: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                // style stays null when field 6 is absent, and that null is what stamp receives.
                StampStyle style = null;
                float float2 = 0.0f;
                int int3 = 0;
                int int4 = 0;
                boolean flag5 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        // After the loop, fields 3 and 4 go to gradientBuilder as its two colours.
                        // Field 2, field 5 and the field 6 style are then applied in that order
                        // before build.
                        case 2:
                            float2 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 3:
                            int3 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 4:
                            int4 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 5:
                            flag5 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        case 6:
                            style = (StampStyle) LocaleContextWrapper.readParcelable(parcel, header, StampStyle.CREATOR);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // No field 1 is read here either. The style from field 6 is the last constructor
                // argument.
                return StrokeStyle.gradientBuilder(int3, int4).zzd(float2).zzc(flag5).stamp(style).build();
            }
            case 12: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                StrokeStyle span = null;
                double double3 = 0.0d;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            // Field 2 is a nested StrokeStyle decoded through StrokeStyle.CREATOR.
                            // Case 11 builds the same class.
                            span = (StrokeStyle) LocaleContextWrapper.readParcelable(parcel, header, StrokeStyle.CREATOR);
                            break;
                        case 3:
                            // Doubles have no read helper here. checkSize confirms the field
                            // declares 8 bytes before readDouble consumes them.
                            LocaleContextWrapper.checkSize(parcel, header, 8);
                            double3 = parcel.readDouble();
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // StyleSpan takes the style from field 2 and uses the double from field 3 as its
                // segment count. A parcel without field 3 passes 0.0.
                return new StyleSpan(span, double3);
            }
            case 13: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                byte[] bytes = null;
                int int2 = 0;
                int int3 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            int2 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 3:
                            int3 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 4:
                            // Field 4 holds the tile's data as a byte array and stays null when
                            // absent. Fields 2 and 3 are the width and height, which Tile takes
                            // ahead of the data.
                            bytes = LocaleContextWrapper.readByteArray(header, parcel);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // The byte array from field 4 comes first in the constructor, ahead of fields 2
                // and 3.
                return new Tile(int2, int3, bytes);
            }
            case 14: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                LatLngBounds bounds = null;
                LatLng latLng5 = null;
                LatLng latLng4 = null;
                LatLng latLng3 = null;
                LatLng latLng2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            latLng2 = (LatLng) LocaleContextWrapper.readParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case 3:
                            latLng3 = (LatLng) LocaleContextWrapper.readParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case 4:
                            latLng4 = (LatLng) LocaleContextWrapper.readParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case 5:
                            latLng5 = (LatLng) LocaleContextWrapper.readParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case 6:
                            bounds = (LatLngBounds) LocaleContextWrapper.readParcelable(parcel, header, LatLngBounds.CREATOR);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // VisibleRegion takes near-left, near-right, far-left, far-right and then the
                // bounds, so fields 2 to 6 fill those five slots in id order.
                return new VisibleRegion(latLng2, latLng3, latLng4, latLng5, bounds);
            }
            case 15: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                // float4 is a boxed Float, so a missing field 4 reaches d_2 as null rather than 0.
                Float float4 = null;
                IBinder binder = null;
                int int2 = 0;
                // Only ids 2, 3 and 4 are recognised. Id 1 is skipped like any other unknown id.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            // Field 2 is read as a plain int that selects the cap kind after the
                            // loop. It defaults to 0.
                            int2 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 3:
                            binder = LocaleContextWrapper.readBinder(header, parcel);
                            break;
                        case 4:
                            float4 = LocaleContextWrapper.readFloatObject(header, parcel);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                BitmapDescriptor descriptor = null;
                // The descriptor stays null when field 3 is absent. A binder is only wrapped when
                // one was read.
                if (binder != null) {
                    descriptor = new BitmapDescriptor(IObjectWrapper.Stub.asInterface(binder));
                }
                // Field 2 chooses the cap. 3 gives a CustomCap built from the descriptor and the
                // width in fields 3 and 4, 2 gives a RoundCap and 1 a SquareCap. Any other value,
                // including 0 for a missing field or a negative number, gives a ButtCap. In the
                // last three cases, fields 3 and 4 are not used.
                return int2 == 3 ? new CustomCap(descriptor, float4) : int2 == 2 ? new RoundCap() : int2 == 1 ? new SquareCap() : new ButtCap();
            }
            case 16: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                // The boxed Integer and Float values stay null when a field is missing, which lets
                // FeatureStyle tell an unset value from 0.
                Integer integer2 = null;
                Float float4 = null;
                Float float3 = null;
                Integer integer1 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        // Fields 1 to 4 map, in order, to the builder's fill colour, stroke
                        // colour, stroke width and point radius below.
                        case 1:
                            integer1 = LocaleContextWrapper.readIntegerObject(header, parcel);
                            break;
                        case 2:
                            integer2 = LocaleContextWrapper.readIntegerObject(header, parcel);
                            break;
                        case 3:
                            float3 = LocaleContextWrapper.readFloatObject(header, parcel);
                            break;
                        case 4:
                            float4 = LocaleContextWrapper.readFloatObject(header, parcel);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // An absent field keeps the builder's default.
                FeatureStyle.Builder styleBuilder = FeatureStyle.builder();
                if (integer1 != null) styleBuilder.fillColor(integer1);
                if (integer2 != null) styleBuilder.strokeColor(integer2);
                if (float3 != null) styleBuilder.strokeWidth(float3);
                if (float4 != null) styleBuilder.pointRadius(float4);
                return styleBuilder.build();
            }
            case 17: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                int int4 = 0;
                int int5 = 0;
                IBinder binder = null;
                String string2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        // Field 2 is the glyph text, field 3 the image binder, and fields 4 and 5
                        // the glyph colour and text colour. Ids not listed here are skipped.
                        case 2:
                            string2 = LocaleContextWrapper.readString(header, parcel);
                            break;
                        case 3:
                            binder = LocaleContextWrapper.readBinder(header, parcel);
                            break;
                        case 4:
                            int4 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 5:
                            int5 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                GlyphFields result = new GlyphFields();
                result.glyphColor = -5041134;
                result.textColor = Color.BLACK;
                result.text = string2;
                BitmapDescriptor descriptor = null;
                // As in case 15, bitmap stays null unless field 3 carried a binder.
                if (binder != null) {
                    descriptor = new BitmapDescriptor(IObjectWrapper.Stub.asInterface(binder));
                }
                result.bitmap = descriptor;
                result.glyphColor = int4;
                result.textColor = int5;
                // GlyphFields chooses the Glyph constructor from what was read. For example, text
                // A in field 2, no field 3 and 5 in field 5 give a text glyph A with colour 5. An
                // image in field 3 takes priority over any text.
                return result.build();
            }
            case 18: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                float float12 = 0.0f;
                float float11 = 0.0f;
                boolean flag9 = false;
                float float10 = 0.0f;
                float float8 = 0.0f;
                boolean flag13 = false;
                float float7 = 0.0f;
                float float5 = 0.0f;
                float float4 = 0.0f;
                IBinder binder = null;
                LatLng latLng = null;
                LatLngBounds bounds = null;
                // Ids 2 to 13 are recognised. Id 1 has no case here and is skipped.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        // Field 2 is the image binder and field 3 the location. Fields 4 and 5 are
                        // width and height, 6 the bounds, 7 bearing, 8 z-index, 9 visibility, 10
                        // transparency, 11 and 12 the anchor, and 13 clickability.
                        case 2:
                            binder = LocaleContextWrapper.readBinder(header, parcel);
                            break;
                        case 3:
                            latLng = (LatLng) LocaleContextWrapper.readParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case 4:
                            float4 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 5:
                            float5 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 6:
                            bounds = (LatLngBounds) LocaleContextWrapper.readParcelable(parcel, header, LatLngBounds.CREATOR);
                            break;
                        case 7:
                            float7 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 8:
                            float8 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 9:
                            flag9 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        case 10:
                            float10 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 11:
                            float11 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 12:
                            float12 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 13:
                            flag13 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                GroundOverlayFields result = new GroundOverlayFields();
                result.visible = true;
                result.transparency = 0.0f;
                result.anchorU = 0.5f;
                result.anchorV = 0.5f;
                result.clickable = false;
                result.image = new BitmapDescriptor(IObjectWrapper.Stub.asInterface(binder));
                // Location, width and height are copied even when bounds are present. When bounds
                // are set, build places the overlay by the bounds and does not use them.
                result.location = latLng;
                result.width = float4;
                result.height = float5;
                result.bounds = bounds;
                result.bearing = float7;
                result.zIndex = float8;
                result.visible = flag9;
                result.transparency = float10;
                result.anchorU = float11;
                result.anchorV = float12;
                result.clickable = flag13;
                // GroundOverlayFields chooses between bounds and location placement, so only one
                // of them takes effect in the built options.
                return result.build();
            }
            case 19: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                LatLng latLng2 = null;
                LatLng latLng3 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            latLng2 = (LatLng) LocaleContextWrapper.readParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case 3:
                            latLng3 = (LatLng) LocaleContextWrapper.readParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // LatLngBounds takes the southwest corner and then the northeast corner, so field
                // 2 is southwest and field 3 is northeast.
                return new LatLngBounds(latLng2, latLng3);
            }
            case 20: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                // Both doubles default to 0.0. A parcel with neither field gives the point at
                // latitude 0 and longitude 0.
                double double3 = 0.0d;
                double double2 = 0.0d;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            // Same size check as for any double: 8 bytes must be declared before
                            // readDouble.
                            LocaleContextWrapper.checkSize(parcel, header, 8);
                            double2 = parcel.readDouble();
                            break;
                        case 3:
                            LocaleContextWrapper.checkSize(parcel, header, 8);
                            double3 = parcel.readDouble();
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // LatLng takes latitude then longitude, so field 2 is the latitude and field 3 the
                // longitude.
                return new LatLng(double2, double3);
            }
            case 21: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                String string2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            string2 = LocaleContextWrapper.readString(header, parcel);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // MapStyleOptions takes the string from field 2 as its style JSON, or null when
                // the field is absent.
                return new MapStyleOptions(string2);
            }
            case 22: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                String string3 = null;
                String string4 = null;
                IBinder binder5 = null;
                float float6 = 0.0f;
                float float7 = 0.0f;
                boolean flag8 = false;
                boolean flag9 = false;
                boolean flag10 = false;
                float float11 = 0.0f;
                // Fields 12 and 14 default to 0.5 and 1.0 when they are missing from the parcel.
                // Every other float here defaults to 0.
                float float12 = 0.5f;
                float float13 = 0.0f;
                float float14 = 1.0f;
                float float15 = 0.0f;
                // Field 17 is the collision behaviour and field 19 the value stored in q. Both
                // default to 0.
                int int17 = 0;
                IBinder binder18 = null;
                int int19 = 0;
                String string20 = null;
                float float21 = 0.0f;
                LatLng latLng = null;
                // The loop recognises ids 2 to 15 and 17 to 21. Ids 1 and 16, and anything above
                // 21, are skipped.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            latLng = (LatLng) LocaleContextWrapper.readParcelable(parcel, header, LatLng.CREATOR);
                            break;
                        case 3:
                            string3 = LocaleContextWrapper.readString(header, parcel);
                            break;
                        case 4:
                            string4 = LocaleContextWrapper.readString(header, parcel);
                            break;
                        case 5:
                            binder5 = LocaleContextWrapper.readBinder(header, parcel);
                            break;
                        case 6:
                            float6 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 7:
                            float7 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 8:
                            flag8 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        case 9:
                            flag9 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        case 10:
                            flag10 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        case 11:
                            float11 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 12:
                            float12 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 13:
                            float13 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 14:
                            float14 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 15:
                            float15 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        // There is no case for id 16, so it is skipped like any unknown id.
                        case 17:
                            int17 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 18:
                            binder18 = LocaleContextWrapper.readBinder(header, parcel);
                            break;
                        case 19:
                            int19 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 20:
                            string20 = LocaleContextWrapper.readString(header, parcel);
                            break;
                        case 21:
                            float21 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                MarkerFields result = new MarkerFields();
                result.anchorU = 0.5f;
                result.anchorV = 1.0f;
                result.visible = true;
                result.flat = false;
                result.rotation = 0.0f;
                result.infoWindowAnchorU = 0.5f;
                result.infoWindowAnchorV = 0.0f;
                result.alpha = 1.0f;
                result.collisionBehavior = 0;
                // The ids map onto the marker as follows: 2 position, 3 title, 4 snippet, 5 icon,
                // 6 and 7 anchor, 8 draggable, 9 visible, 10 flat, 11 rotation, 12 and 13
                // info-window anchor, 14 alpha, 15 z-index, 17 collision behaviour, 18 icon view,
                // 19 q, 20 content description, 21 s.
                result.position = latLng;
                result.title = string3;
                result.snippet = string4;
                // icon stays null when field 5 is absent. Only a binder that was actually read gets
                // wrapped.
                result.icon = binder5 == null ? null : new BitmapDescriptor(IObjectWrapper.Stub.asInterface(binder5));
                result.anchorU = float6;
                result.anchorV = float7;
                result.draggable = flag8;
                result.visible = flag9;
                result.flat = flag10;
                result.rotation = float11;
                result.infoWindowAnchorU = float12;
                result.infoWindowAnchorV = float13;
                result.alpha = float14;
                result.zIndex = float15;
                result.q = int19;
                result.collisionBehavior = int17;
                // Field 18 comes in as a binder and is turned into a View. iconView is null when the
                // wrapped object is null. Any other unwrapped object must be a View, or the cast
                // throws ClassCastException.
                IObjectWrapper viewObject = IObjectWrapper.Stub.asInterface(binder18);
                result.iconView = viewObject == null ? null : (View) ObjectWrapper.unwrap(viewObject);
                result.contentDescription = string20;
                result.s = float21;
                return result.build();
            }
            case 23: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                // float3 is boxed, so PatternItem receives null when field 3 is absent.
                Float float3 = null;
                int int2 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            int2 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 3:
                            float3 = LocaleContextWrapper.readFloatObject(header, parcel);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // PatternItem takes the int from field 2 first and the boxed float from field 3
                // second, matching their ids.
                return new PatternItem(int2, float3);
            }
            case 24: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                int int2 = 0;
                int int3 = 0;
                PinConfig.Glyph style = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            int2 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 3:
                            int3 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 4:
                            // Field 4 is a nested PinConfig.Glyph decoded through its CREATOR.
                            // Case 17 of this switch builds the same class through GlyphFields.
                            style = (PinConfig.Glyph) LocaleContextWrapper.readParcelable(parcel, header, PinConfig.Glyph.CREATOR);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // Field 2 becomes the background colour and field 3 the border colour, both 0 when
                // absent. A missing field 4 passes null to setGlyph.
                return PinConfig.builder().setBackgroundColor(int2).setBorderColor(int3).setGlyph(style).build();
            }
            case 25: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                // The lists from fields 2, 12 and 13 stay null, not empty, when those fields are
                // absent.
                ArrayList points = null;
                float float3 = 0.0f;
                int int4 = 0;
                float float5 = 0.0f;
                boolean flag6 = false;
                boolean flag7 = false;
                boolean flag8 = false;
                Cap cap9 = null;
                Cap cap10 = null;
                int int11 = 0;
                ArrayList list12 = null;
                ArrayList list13 = null;
                // Ids 2 to 13 are recognised. An id of 1, or of 14 and above, is skipped.
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            // Field 2 is a list of LatLng points decoded through LatLng.CREATOR.
                            // LatLng is the class that case 20 builds.
                            points = LocaleContextWrapper.readTypedList(parcel, header, LatLng.CREATOR);
                            break;
                        case 3:
                            float3 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 4:
                            int4 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 5:
                            float5 = LocaleContextWrapper.readFloat(header, parcel);
                            break;
                        case 6:
                            flag6 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        case 7:
                            flag7 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        case 8:
                            flag8 = LocaleContextWrapper.readBoolean(header, parcel);
                            break;
                        case 9:
                            // Fields 9 and 10 are the start cap and end cap. Each is decoded
                            // through Cap.CREATOR, the class that case 15 chooses between.
                            cap9 = (Cap) LocaleContextWrapper.readParcelable(parcel, header, Cap.CREATOR);
                            break;
                        case 10:
                            cap10 = (Cap) LocaleContextWrapper.readParcelable(parcel, header, Cap.CREATOR);
                            break;
                        case 11:
                            int11 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 12:
                            // Field 12 holds PatternItem elements and field 13 holds StyleSpan elements. Each
                            // list uses its own creator.
                            list12 = LocaleContextWrapper.readTypedList(parcel, header, PatternItem.CREATOR);
                            break;
                        case 13:
                            list13 = LocaleContextWrapper.readTypedList(parcel, header, StyleSpan.CREATOR);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                // The chain below maps field 3 to width, 4 to colour, 5 to z-index, 6 to
                // visibility, 7 to geodesic, 8 to clickability and 11 to joint type. Field 12 goes
                // to pattern exactly as read.
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // Absent points, caps and spans keep the options' defaults.
                return new PolylineOptions().addAll(points == null ? new ArrayList<LatLng>() : points).width(float3).color(int4).zIndex(float5)
                        .visible(flag6).geodesic(flag7).clickable(flag8).startCap(cap9 == null ? new ButtCap() : cap9)
                        .endCap(cap10 == null ? new ButtCap() : cap10).jointType(int11).pattern(list12)
                        .addAllSpans(list13 == null ? new ArrayList<StyleSpan>() : list13);
            }
            case 26: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                // binder stays null unless field 2 appears, and 2 is the only id this case
                // recognises.
                IBinder binder = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 2:
                            binder = LocaleContextWrapper.readBinder(header, parcel);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // The binder from field 2 is passed on as it is, without wrapping. It is null when
                // the field is absent.
                return TextureStyle.newBuilder(new BitmapDescriptor(IObjectWrapper.Stub.asInterface(binder))).build();
            }
            case 27: {
                // Unlike every other case, this one reads no header and no end offset. The parcel
                // holds only a strong binder at the current position, so the writing side must put
                // exactly that there.
                RemoteReceiver result = new RemoteReceiver();
                // readStrongBinder returns null when the writer stored a null binder, which leads
                // to the null branch below.
                IBinder binder = parcel.readStrongBinder();
                int stubCode = RemoteReceiverStub.code;
                IRemoteReceiver remoteReceiver;
                // A null binder gives a RemoteReceiver whose receiver field is null.
                if (binder == null) {
                    remoteReceiver = null;
                } else {
                    // Use the local implementation when the binder lives in this process, else wrap it in a proxy.
                    IInterface local = binder.queryLocalInterface(IRemoteReceiver.DESCRIPTOR);
                    // The instanceof test keeps the cast from throwing when the local interface is
                    // some other type. Such an object falls through to the proxy.
                    if (local != null && local instanceof IRemoteReceiver) {
                        remoteReceiver = (IRemoteReceiver) local;
                    } else {
                        // A new proxy is created on every read, so two reads of the same remote
                        // binder give two distinct proxies that share that binder.
                        RemoteReceiverProxy proxy = new RemoteReceiverProxy();
                        remoteReceiver = proxy;
                        // The proxy keeps the original binder in remote.
                        proxy.remote = binder;
                    }
                }
                // Every path reaches this assignment, so the receiver is the local object, a proxy
                // or null.
                result.receiver = remoteReceiver;
                return result;
            }
            case 28: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                int int1 = 0;
                ItemList itemList = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            int1 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 2:
                            // The nested ItemList is decoded by ItemList.CREATOR and stays null
                            // when field 2 is absent.
                            itemList = (ItemList) LocaleContextWrapper.readParcelable(parcel, header, ItemList.CREATOR);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // ItemListHolder takes the int from field 1 and then the ItemList from field 2, in
                // id order.
                return new ItemListHolder(int1, itemList);
            }
            // Reached for every type outside 0 to 28. Field 1 is an int, and field 2 is a list
            // whose elements are decoded through Item.CREATOR. The list stays null when absent.
            default: {
                int end = LocaleContextWrapper.readObjectEnd(parcel);
                int int1 = 0;
                ArrayList items = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            int1 = LocaleContextWrapper.readInt(header, parcel);
                            break;
                        case 2:
                            items = LocaleContextWrapper.readTypedList(parcel, header, Item.CREATOR);
                            break;
                        default:
                            LocaleContextWrapper.skipField(header, parcel);
                            break;
                    }
                }
                LocaleContextWrapper.ensureAtEnd(end, parcel);
                // The arguments are swapped relative to the ids: the list from field 2 comes first
                // and the int from field 1 second.
                return new ItemList(items, int1);
            }
        }
    }


    /**
     * The fields of a PinConfig.Glyph as its parcel holds them: a text, an image, the glyph colour
     * and the text colour. The served class keeps its constructor from them private.
     */
    private static final class GlyphFields {
        /**
         * Filled from fields 2 to 5 in case 17 and read only by build.
         */
        String text;
        BitmapDescriptor bitmap;
        int glyphColor;
        int textColor;

        /** An image glyph when there is an image, else a text glyph, else a plain colour. */
        PinConfig.Glyph build() {
            if (bitmap != null) {
                return new PinConfig.Glyph(bitmap);
            }
            if (text != null) {
                // The text branch uses textColor from field 5. glyphColor from field 4 plays no
                // part here.
                return new PinConfig.Glyph(text, textColor);
            }
            // Reached only when both the image and the text are null, so only the colour from
            // field 4 is used.
            return new PinConfig.Glyph(glyphColor);
        }
    }

    /**
     * The fields of GroundOverlayOptions as its parcel holds them, built through the options' public
     * setters: image, location, width, height, bounds, bearing, z-index, visibility, transparency,
     * anchor and clickability.
     */
    private static final class GroundOverlayFields {
        BitmapDescriptor image;
        LatLng location;
        float width;
        float height;
        LatLngBounds bounds;
        float bearing;
        float zIndex;
        boolean visible;
        float transparency;
        float anchorU;
        float anchorV;
        boolean clickable;

        GroundOverlayOptions build() {
            // The image wrapped in case 18 is applied first. Placement and the remaining settings
            // are added to the same options object.
            GroundOverlayOptions options = new GroundOverlayOptions().image(image);
            // Placed by its bounds when it has them, else by its location and size.
            if (bounds != null) {
                options.positionFromBounds(bounds);
            } else if (height > 0) {
                // Reached when there are no bounds and the height from field 5 is positive. For
                // example, width 100 and height 50 call position(location, 100, 50). With height
                // 0, the default when field 5 is absent, the next branch calls position(location,
                // 100) instead.
                options.position(location, width, height);
            } else {
                options.position(location, width);
            }
            // Bearing, z-index, visibility, transparency, anchor and clickability are applied
            // after placement, each from its own field.
            return options.bearing(bearing).zIndex(zIndex).visible(visible).transparency(transparency).anchor(anchorU, anchorV).clickable(clickable);
        }
    }

    /**
     * The fields of a marker as its parcel holds them, built through AdvancedMarkerOptions' public
     * setters: position, title, snippet, icon, anchor, draggable, visible, flat, rotation, info
     * window anchor, alpha, z-index, collision behaviour, icon view and content description. q and s
     * have no public setter and are not carried over.
     */
    private static final class MarkerFields {
        LatLng position;
        String title;
        String snippet;
        BitmapDescriptor icon;
        float anchorU;
        float anchorV;
        boolean draggable;
        boolean visible;
        boolean flat;
        float rotation;
        float infoWindowAnchorU;
        float infoWindowAnchorV;
        float alpha;
        float zIndex;
        int collisionBehavior;
        View iconView;
        int q;
        String contentDescription;
        float s;

        AdvancedMarkerOptions build() {
            AdvancedMarkerOptions options = new AdvancedMarkerOptions();
            // Each setter returns the same options object, so the return value of this chain can
            // be dropped and options still holds every value.
            options.position(position).title(title).snippet(snippet).icon(icon).anchor(anchorU, anchorV).draggable(draggable).visible(visible).flat(flat)
                    .rotation(rotation).infoWindowAnchor(infoWindowAnchorU, infoWindowAnchorV).alpha(alpha).zIndex(zIndex).contentDescription(contentDescription);
            // Collision behaviour and the icon view are applied last, directly on options, and the
            // result of that final call is what build returns.
            return options.collisionBehavior(collisionBehavior).iconView(iconView);
        }
    }
}
