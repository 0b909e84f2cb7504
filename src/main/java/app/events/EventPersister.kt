/*
 * Holds a set of mostly independent helpers in one singleton. They cover consent region lookup
 * from portal config and stored preferences, a cost-based choice of text encoding mode, small
 * character, reflection and parcel utilities, and saving app events to a private file. Events are
 * saved by persistEvents or persistEvent, which load the file, merge in the new events and write
 * it back while holding the object's lock. Loading deletes the file after reading it, so each load
 * must be followed by a save or the stored events are gone. portalConfig and sharedStorage must be
 * set before getConsentRegion first runs.
 */
package app.events

import android.content.Context
import android.net.ConnectivityManager
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.core.Dispatcher
import ads.AdController
import batch.EventBatch
import cmp.util.CmpUtils
import com.google.android.gms.common.internal.Preconditions
import config.CMPConfigDefaults
import v4.ConsentRegion
import errors.ErrorHandler
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.FileNotFoundException
import java.io.ObjectOutputStream
import kotlin.math.ceil
import parcelable.ParcelableData
import portal.PortalConfig
import storage.Preferences
import util.SdkCheck
import util.StreamUtils

object EventPersister {

    lateinit var portalConfig: PortalConfig
    lateinit var sharedStorage: Preferences
    var sectionAdapter: AdController? = null
    /**
     * Cache for getConsentRegion, returned as is while non-null; setting it to null makes the next
     * call work the region out again.
     */
    @JvmField
    var consentRegion: ConsentRegion? = null
    var isEnabled = false
    var version = 1

    /**
     * Folds one string into a running hash with multiplier 31, wrapping on Int overflow;
     * combineHash(1, "a") gives 1 * 31 + 97 = 128.
     */
    fun combineHash(hash: Int, text: String): Int {
        return hash * 31 + text.hashCode()
    }

    fun getConsentRegion(): ConsentRegion? {
        consentRegion?.let { return it }
        // Starts from the default region code, and the first matching branch below may replace it.
        // The branches check a NATIONAL region type in config, then a stored NATIONAL value when
        // the state check is skipped. Last comes the stored region code, used only when the check
        // runs, the default gives NOT_APPLICABLE and storage says STATE_AND_NATIONAL.
        var state = CmpUtils.stateFromCode(CMPConfigDefaults.DefaultRegion)
        if (portalConfig.config.regionType == "NATIONAL") {
            state = ConsentRegion.NOT_APPLICABLE
        } else if (portalConfig.config.skipStateCheck && isNational()) {
            state = ConsentRegion.NOT_APPLICABLE
        } else if (!portalConfig.config.skipStateCheck && state == ConsentRegion.NOT_APPLICABLE && isStateAndNational()) {
            state = CmpUtils.stateFromCode(sharedStorage.getStringValue(70))
        }
        // A null result is stored but not served as a cache hit, because the check at the top only
        // returns non-null values.
        consentRegion = state
        return state
    }

    fun isNational(): Boolean {
        return sharedStorage.getStringValue(69) == "NATIONAL"
    }

    fun isStateAndNational(): Boolean {
        return sharedStorage.getStringValue(69) == "STATE_AND_NATIONAL"
    }

    // Picks the encoding mode for the text from start on; mode is the current one
    fun chooseEncodingMode(text: CharSequence, start: Int, mode: Int): Int {
        // With no characters left, the current mode is kept.
        if (start >= text.length) return mode
        val weights: FloatArray
        // Each slot is a running cost for one mode. Staying in the current mode starts at 0,
        // switching pays a start-up cost, and slot 5 starts a quarter higher.
        if (mode == 0) weights = floatArrayOf(0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.25f) else {
            weights = floatArrayOf(1.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.25f)
            weights[mode] = 0.0f
        }
        var block = 0
        do {
            val position = start + block
            // At the end of the text the cheapest mode wins: 0 on any tie that includes it, else a
            // single cheapest 5, 4, 2 or 3 in that order, else 1. With mode 0 and text "12", the
            // weights reach 1.0, 2.33, 2.33, 2.33, 2.5, 3.25, which round to 1, 3, 3, 3, 3, 4, so
            // 0 is returned.
            if (position == text.length) {
                val counts = ByteArray(6)
                val nums = IntArray(6)
                val value = computeMinCost(weights, nums, counts)
                val minCharCount = counts.sum()
                return when {
                    nums[0] == value -> 0
                    minCharCount == 1 && counts[5].toInt() > 0 -> 5
                    minCharCount == 1 && counts[4].toInt() > 0 -> 4
                    minCharCount == 1 && counts[2].toInt() > 0 -> 2
                    minCharCount == 1 && counts[3].toInt() > 0 -> 3
                    else -> 1
                }
            }
            val c = text[position]
            block++
            if (isDigit(c)) {
                weights[0] += 0.5f
            } else {
                if (isHighLatin1(c)) {
                    weights[0] = ceil(weights[0].toDouble()).toFloat()
                    weights[0] += 2.0f
                } else {
                    weights[0] = ceil(weights[0].toDouble()).toFloat()
                    weights[0] += 1.0f
                }
            }
            // Mode 1 charges 2/3 for space, digits and upper-case ASCII letters, 4/3 for other
            // characters and 8/3 for codes 128 to 255; mode 2 does the same with lower-case
            // letters.
            if (!(c == ' ' || c.code in 48..57 || c.code in 65..90)) {
                if (isHighLatin1(c)) {
                    weights[1] += 8.0f / 3.0f
                } else {
                    weights[1] += 4.0f / 3.0f
                }
            } else {
                weights[1] += 2.0f / 3.0f
            }
            if (!(c == ' ' || c.code in 48..57 || c.code in 97..122)) {
                if (isHighLatin1(c)) {
                    weights[2] += 8.0f / 3.0f
                } else {
                    weights[2] += 4.0f / 3.0f
                }
            } else {
                weights[2] += 2.0f / 3.0f
            }
            // Mode 3 charges 2/3 for isPlainChar characters and 10/3 or 13/3 otherwise, mode 4
            // charges 3/4 for codes 32 to 94, and mode 5 adds 1 for every character.
            if (isPlainChar(c)) {
                weights[3] += 2.0f / 3.0f
            } else {
                if (isHighLatin1(c)) {
                    weights[3] += 13.0f / 3.0f
                } else {
                    weights[3] += 10.0f / 3.0f
                }
            }
            if (c.code in 32..94) {
                weights[4] += 3.0f / 4.0f
            } else {
                if (isHighLatin1(c)) {
                    weights[4] += 17.0f / 4.0f
                } else {
                    weights[4] += 13.0f / 4.0f
                }
            }
            weights[5] = weights[5] + 1.0f
            // From the fourth character on, a decision is tried at each step. Mode 0 wins only
            // when strictly cheapest. Mode 5 wins when cheaper than mode 0 or when none of modes 1
            // to 4 is at the minimum. Next comes a single cheapest 4, 2 or 3.
            if (block >= 4) {
                val nums = IntArray(6)
                val counts = ByteArray(6)
                computeMinCost(weights, nums, counts)
                val minCharCount = counts.sum()
                val mode0Cost = nums[0]
                val mode5Cost = nums[5]
                if (mode0Cost < mode5Cost && mode0Cost < nums[1] && mode0Cost < nums[2] && mode0Cost < nums[3] && mode0Cost < nums[4]) {
                    return 0
                }
                if (mode5Cost < mode0Cost || counts[1] + counts[2] + counts[3] + counts[4] == 0) {
                    return 5
                }
                if (minCharCount == 1 && counts[4].toInt() > 0) return 4
                if (minCharCount == 1 && counts[2].toInt() > 0) return 2
                if (minCharCount == 1 && counts[3].toInt() > 0) return 3
                // Mode 1 needs to beat modes 0, 5, 4 and 2 by more than one unit; until then the
                // loop reads another character.
                if (nums[1] + 1 >= mode0Cost || nums[1] + 1 >= mode5Cost || nums[1] + 1 >= nums[4] || nums[1] + 1 >= nums[2]) continue
                if (nums[1] < nums[3]) return 1
                // On a tie between modes 1 and 3, later characters decide: a '\r', '*' or '>' met
                // while scanning isPlainChar characters gives 3, and anything else gives 1.
                if (nums[1] == nums[3]) {
                    for (lookAhead in start + block + 1 until text.length) {
                        val next = text[lookAhead]
                        if (next == '\r' || next == '*' || next == '>') {
                            return 3
                        }
                        if (!isPlainChar(next)) break
                    }
                    return 1
                }
            }
        } while (true)
    }

    // Rounds the weights up into nums, marks the cheapest modes in counts and returns the lowest cost
    fun computeMinCost(weights: FloatArray, nums: IntArray, counts: ByteArray): Int {
        counts.fill(0)
        var min = Int.MAX_VALUE
        for (i in 0 until 6) {
            nums[i] = ceil(weights[i].toDouble()).toInt()
            // A new lower minimum clears earlier marks, so counts ends with 1 in each slot tied at
            // the minimum. For weights 2.0, 2.5, 3.0, 2.0, 4.0, 5.0 the costs are 2, 3, 3, 2, 4,
            // 5, slots 0 and 3 are marked, and 2 is returned.
            if (min > nums[i]) {
                min = nums[i]
                counts.fill(0)
            }
            if (min == nums[i]) {
                counts[i] = (counts[i] + 1).toByte()
            }
        }
        return min
    }

    fun isPlainChar(c: Char): Boolean {
        return c == '\r' || c == '*' || c == '>' || c == ' ' || c.code in 48..57 || c.code in 65..90
    }

    fun isDigit(c: Char): Boolean {
        return c.code in 48..57;
    }

    fun isHighLatin1(c: Char): Boolean {
        return c.code in 128..255;
    }

    /**
     * Unknown codes give the text "null", not a null reference.
     */
    fun typeName(code: Int): String {
        return when (code) {
            1 -> "FEATURE"
            2 -> "NON_IAB"
            3 -> "PURPOSES"
            4 -> "LEGITIMATE_PURPOSES"
            5 -> "LEGITIMATE_VENDORS"
            6 -> "SPECIAL_PURPOSES"
            7 -> "SPECIAL_FEATURES"
            8 -> "VENDORS"
            9 -> "STACKS"
            10 -> "GOOGLE"
            else -> "null"
        }
    }

    @JvmStatic
    fun isNetworkConnected(context: Context?) = run {
        // A null context counts as not connected, as does having no active network.
        if (context != null) {
            val activeNetwork = (
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    ).activeNetworkInfo
            activeNetwork != null && activeNetwork.isConnected
        } else {
            false
        }
    }

    fun wrapField(clazz: Class<*>, fieldName: String): Dispatcher {
        try {
            val field = clazz.getDeclaredField(fieldName)
            return Dispatcher(field)
        } catch (e: NoSuchFieldException) {
            // A missing field surfaces as an AssertionError instead of a checked exception.
            throw AssertionError(e)
        }
    }

    fun parseParcelable(bytes: ByteArray, creator: Parcelable.Creator<*>): ParcelableData? {
        Preconditions.checkNotNull(creator)
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // unmarshall leaves the position at the end of the data, so it is rewound for the creator
        // to read from the start.
        parcel.setDataPosition(0)
        val data = creator.createFromParcel(parcel) as ParcelableData?
        parcel.recycle()
        return data
    }

    fun throwInvalidCharacter(c: Char) {
        // Pads the hex code to four digits, so a character with code 0xE9 ends the message with
        // "(0x00e9)"; the method always throws.
        val hexDigits = c.code.toString(16)
        throw IllegalArgumentException(
            "Illegal character: " +
                    c + " (0x" + "0000".substring(0, 4 - hexDigits.length) + hexDigits + ")"
        )
    }

    // Reads the persisted events and removes the file afterwards
    @Synchronized
    fun loadEvents(): PersistedAppEvents? {
        if (ErrorHandler.disabledClasses.contains(EventPersister::class.java)) return null
        return try {
            SdkCheck.ensureInitialized()
            val context: Context = com.facebook.FacebookSdk.applicationContext
            var objectInputStream: EventObjectInputStream? = null
            var fileInputStream: java.io.FileInputStream? = null
            val events = try {
                // A missing file is the normal empty case and leads to an empty event set below.
                fileInputStream = context.openFileInput("AppEventsLogger.persistedevents")
                objectInputStream = EventObjectInputStream(BufferedInputStream(fileInputStream))
                objectInputStream.readObject() as PersistedAppEvents?
            } catch (_: FileNotFoundException) {
                null
            } catch (e: Exception) {
                Log.w("a0.m", "Got unexpected exception while reading events: ", e)
                null
            } finally {
                // Closes the wrapper when it was built, else the raw file stream, so the file is
                // closed even if building the object stream fails.
                StreamUtils.closeQuietly(objectInputStream ?: fileInputStream)
                try {
                    // The file is deleted after every read attempt, successful or not, so the
                    // events now live only in the returned object until saved.
                    context.getFileStreamPath("AppEventsLogger.persistedevents").delete()
                } catch (e: Exception) {
                    Log.w("a0.m", "Got unexpected exception when removing events file: ", e)
                }
            }
            // A missing or unreadable file yields an empty PersistedAppEvents with a fresh map.
            events ?: PersistedAppEvents().also { it.events = HashMap() }
        } catch (throwable: Throwable) {
            ErrorHandler.handleThrowable(throwable, EventPersister::class.java)
            null
        }
    }

    fun saveEvents(eventsToPersist: PersistedAppEvents?) {
        if (ErrorHandler.disabledClasses.contains(EventPersister::class.java)) return
        var objectOutputStream: ObjectOutputStream? = null
        try {
            SdkCheck.ensureInitialized()
            val context = com.facebook.FacebookSdk.applicationContext
            // The persist methods call this under the object's lock, right after loadEvents.
            try {
                // Context.MODE_PRIVATE overwrites the previous file.
                objectOutputStream = ObjectOutputStream(
                    BufferedOutputStream(
                        context.openFileOutput(
                            "AppEventsLogger.persistedevents",
                            Context.MODE_PRIVATE
                        )
                    )
                )
                objectOutputStream.writeObject(eventsToPersist)
            } catch (throwable: Throwable) {
                Log.w("a0.m", "Got unexpected exception while persisting events: ", throwable)
                // A failed write may leave a partial file, so it is removed and the next load
                // starts empty.
                try {
                    context.getFileStreamPath("AppEventsLogger.persistedevents").delete()
                } catch (ignored: Exception) {
                }
            } finally {
                StreamUtils.closeQuietly(objectOutputStream)
            }
        } catch (throwable: Throwable) {
            ErrorHandler.handleThrowable(throwable, EventPersister::class.java)
        }
    }

    /**
     * Load, merge and save share one lock so concurrent callers cannot overwrite each other's
     * additions; loadEvents locks the same monitor, which is allowed because the lock is
     * reentrant.
     */
    @Synchronized
    fun persistEvents(appEvents: EventBatch) {
        if (ErrorHandler.disabledClasses.contains(EventPersister::class.java)) return
        try {
            val persistedEvents = loadEvents()
            for (key in appEvents.keys) {
                persistedEvents!!.add(key, appEvents[key].events)
            }
            saveEvents(persistedEvents)
        } catch (throwable: Throwable) {
            ErrorHandler.handleThrowable(throwable, EventPersister::class.java)
        }
    }

    @Synchronized
    fun persistEvent(accessTokenAppIdPair: AccessKey?, event: AppEvent) {
        if (ErrorHandler.disabledClasses.contains(EventPersister::class.java)) return
        try {
            val persistedEvents = loadEvents()
            persistedEvents!!.add(accessTokenAppIdPair!!, event.data)
            saveEvents(persistedEvents)
        } catch (throwable: Throwable) {
            ErrorHandler.handleThrowable(throwable, EventPersister::class.java)
        }
    }
}
