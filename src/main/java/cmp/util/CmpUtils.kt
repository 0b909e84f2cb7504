package cmp.util

import sorting.ComparatorSet
import sorting.NaturalComparator
import sorting.SortedCollection
import common.CallbackWrapper
import callbacks.ConsentCallback
import app.events.EventPersister
import views.ViewInspector
import com.inmobi.cmp.model.ChoiceError
import ads.AdController
import com.inmobi.cmp.core.model.Vector
import v4.ConsentRegion
import v4.MspaConfig
import v4.MspaSection
import daltetra.section.UsSectionAdapter
import errors.ErrorHandler
import ranges.RangeEntry
import enums.EnumEntryList
import android.content.res.Resources
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Comparator
import java.util.Locale
import java.util.SortedSet

object CmpUtils {
    @JvmField
    var initialized = false

    @JvmField
    val idGroupOne = intArrayOf(1, 2, 3, 4)

    @JvmField
    val idGroupTwo = intArrayOf(5)

    @JvmField
    val idGroupThree = intArrayOf(6)

    /**
     * Ids 1 to 32 map to three-letter country codes. Any other id throws instead of returning a
     * default.
     */
    @JvmStatic
    fun countryCodeForId(id: Int): String {
        return when (id) {
            1 -> "BEL"
            2 -> "GRC"
            3 -> "LTU"
            4 -> "PRT"
            5 -> "BGR"
            6 -> "ESP"
            7 -> "LUX"
            8 -> "ROU"
            9 -> "CZE"
            10 -> "FRA"
            11 -> "HUN"
            12 -> "SVN"
            13 -> "DNK"
            14 -> "HRV"
            15 -> "MLT"
            16 -> "SVK"
            17 -> "DEU"
            18 -> "ITA"
            19 -> "NLD"
            20 -> "FIN"
            21 -> "EST"
            22 -> "CYP"
            23 -> "AUT"
            24 -> "SWE"
            25 -> "IRL"
            26 -> "LVA"
            27 -> "POL"
            28 -> "GBR"
            29 -> "CHE"
            30 -> "NOR"
            31 -> "LIE"
            32 -> "ISL"
            else -> throw NullPointerException()
        }
    }

    @JvmStatic
    fun stateFromCode(region: String): ConsentRegion {
        // Locale.ROOT keeps the lowercase key independent of the device language. Unknown codes
        // give NOT_APPLICABLE.
        val normalizedCode = region.lowercase(Locale.ROOT)
        var consentRegion = ConsentRegion.NOT_APPLICABLE
        when (normalizedCode) {
            "ca" -> {
                consentRegion = ConsentRegion.CALIFORNIA
            }
            "co" -> {
                consentRegion = ConsentRegion.COLORADO
            }
            "ct" -> {
                consentRegion = ConsentRegion.CONNECTICUT
            }
            "ut" -> {
                consentRegion = ConsentRegion.UTAH
            }
            "va" -> {
                consentRegion = ConsentRegion.VIRGINIA
            }
        }
        return consentRegion
    }

    /**
     * Does nothing when initialized is true. If settings is still null after setup, the error is
     * logged and the callback gets null, so waiters are still notified.
     */
    @JvmStatic
    fun notifyConfigLoaded(config: MspaConfig) {
        if (initialized) {
            return
        }
        initConsentManager(config)
        val sections = config.sections
        if (sections != null) {
            val onLoaded = ConsentCallback.onSectionsApplied
            val settings = EventPersister.sectionAdapter
            if (settings != null) {
                settings.applySections(sections, initialized, CallbackWrapper(onLoaded))
            } else {
                val message = ChoiceError.UNEXPECTED_ERROR_OCCURRED.message
                val enableLog = true
                if (enableLog == enableLog) {
                    Log.e("Inmobi Cmp", message, null)
                }
                onLoaded.invoke(null)
            }
        }
    }

    @JvmStatic
    fun initConsentManager(config: MspaConfig) {
        if (EventPersister.isEnabled) {
            return
        }
        var overridePurposes = false
        if (EventPersister.isNational() && EventPersister.version == 1) {
            overridePurposes = true
        } else if (EventPersister.isStateAndNational() && EventPersister.version == 2) {
            // Stored values override the config only when the region decoded from stored string 70
            // equals the current consent region. On a mismatch the config defaults stay.
            overridePurposes = stateFromCode(EventPersister.sharedStorage.getStringValue(70)) == EventPersister.getConsentRegion()
        }

        if (overridePurposes) {
            // Vector 71 is keyed by section id. Sections whose id it lacks keep the value from the
            // config.
            val existingStandardSection = EventPersister.sharedStorage.getValue<Vector>(71)
            if (existingStandardSection != null) {
                val sections = config.sections
                if (sections != null) {
                    val iterator = sections.iterator()
                    while (iterator.hasNext()) {
                        val section = iterator.next()
                        section.id?.let {
                            if (existingStandardSection.contains(it)) {
                                section.value = existingStandardSection.get(it)
                            }
                        }
                    }
                }
            }

            val existingGppSection = EventPersister.sharedStorage.getValue<Vector>(72)
            if (existingGppSection != null) {
                val sections = config.sections
                if (sections != null) {
                    // Only the first section whose id equals the single entry of idGroupTwo takes
                    // values from vector 72, matched per item id.
                    var section: MspaSection? = null
                    val requiredId = idGroupTwo.first()
                    val iterator = sections.iterator()
                    while (iterator.hasNext()) {
                        val candidate = iterator.next()
                        val candidateId = candidate.id
                        if (candidateId != null && candidateId.toInt() == requiredId) {
                            section = candidate
                            break
                        }
                    }
                    if (section != null) {
                        val items = section.items
                        if (items != null) {
                            for (purpose in items) {
                                purpose.id?.let {
                                    if (existingGppSection.contains(it.toInt())) {
                                        purpose.value = existingGppSection.get(it.toInt())
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Picks the section adapter by the position of the consent region.
        val ordinal = EventPersister.getConsentRegion()?.ordinal ?: ConsentRegion.NOT_APPLICABLE.ordinal
        // Depends on the declaration order of ConsentRegion. Ordinals 0 to 4 get a
        // UsSectionAdapter with the same index, and every later region gets AdController(18).
        // Reordering the enum changes this mapping.
        EventPersister.sectionAdapter = when (ordinal) {
            0 -> UsSectionAdapter(0)
            1 -> UsSectionAdapter(1)
            2 -> UsSectionAdapter(2)
            3 -> UsSectionAdapter(3)
            4 -> UsSectionAdapter(4)
            else -> AdController(18)
        }
        // Set last, so a throw earlier in this method leaves enabled false and the next call runs
        // the whole setup again.
        EventPersister.isEnabled = true
    }

    @JvmStatic
    fun formatNumber(value: Double): String {
        // Whole values drop the fraction, for example 1234.0 gives "1,234" and 1234.5 gives
        // "1,234.50". Separators follow the default locale.
        val pattern = if (value == Math.round(value).toDouble()) {
            "#,##0.##"
        } else {
            "#,##0.00"
        }
        return DecimalFormat(pattern).format(value)
    }

    @JvmStatic
    fun <E : Enum<E>> createEnumEntries(entries: Array<E>): EnumEntryList<E> {
        return EnumEntryList { entries }
    }

    @JvmStatic
    fun parseItems(json: JSONObject): ArrayList<RangeEntry> {
        val ranges = ArrayList<RangeEntry>()
        var i = 0
        try {
            // A missing "items" key or a non-object element stops parsing. The entries read so far
            // are returned, possibly none.
            val jsonArray = json.get("items") as JSONArray
            val size = jsonArray.length()
            while (i < size) {
                ranges.add(RangeEntry(jsonArray.getJSONObject(i)))
                i++
            }
        } catch (err: JSONException) {
            err.printStackTrace()
        }
        return ranges
    }

    @JvmStatic
    fun collectViewHints(view: View): ArrayList<String>? {
        // Returns null when ErrorHandler has disabled this class or when any step throws.
        if (ErrorHandler.disabledClasses.contains(CmpUtils::class.java)) return null
        return try {
            val hints = ArrayList<String>()
            hints.add(ViewInspector.describe(view))
            if (view.tag != null) {
                hints.add(view.tag.toString())
            }
            if (view.contentDescription != null) {
                hints.add(view.contentDescription.toString())
            }
            val maxLength = 100
            try {
                if (view.getId() != View.NO_ID) {
                    // getResourceName gives "package:type/entry", so "app:id/close_button" yields
                    // "close_button". A missing resource only skips this hint.
                    val parts = view.getResources().getResourceName(view.getId()).split("/")
                    if (parts.size == 2) {
                        hints.add(parts[1])
                    }
                }
            } catch (e: Resources.NotFoundException) {
            }
            val filtered = ArrayList<String>()
            for (hint in hints) {
                // Keeps hints of 1 to 100 characters. Text hints use a strict limit below 100.
                if (!hint.isEmpty() && hint.length <= maxLength) {
                    filtered.add(hint.lowercase(Locale.getDefault()))
                }
            }
            filtered
        } catch (err: Throwable) {
            ErrorHandler.handleThrowable(err, CmpUtils::class.java)
            null
        }
    }

    @JvmStatic
    fun collectTextHints(view: View): ArrayList<String>? {
        if (ErrorHandler.disabledClasses.contains(CmpUtils::class.java)) return null
        return try {
            val hints = ArrayList<String>()
            // Must come before the TextView check because EditText is a TextView. Editable fields
            // contribute no text, and their children are not visited.
            if (view is EditText) {
                return hints
            }
            if (view is TextView) {
                val text = view.text.toString()
                if (!text.isEmpty() && text.length < 100) {
                    hints.add(text.lowercase(Locale.getDefault()))
                }
                return hints
            }
            for (child in ViewInspector.children(view)) {
                // A child that yields null makes !! throw, so the outer catch returns null for the
                // whole view rather than a partial list.
                hints.addAll(collectTextHints(child)!!)
            }
            hints
        } catch (err: Throwable) {
            ErrorHandler.handleThrowable(err, CmpUtils::class.java)
            null
        }
    }

    @JvmStatic
    fun isSameComparator(comparator: Comparator<*>, collection: Collection<*>): Boolean {
        val existingComparator = when (collection) {
            is SortedSet<*> -> collection.comparator() ?: NaturalComparator
            is SortedCollection<*> -> (collection as ComparatorSet<*>).comparator
            else -> return false
        }
        return comparator == existingComparator
    }

    @JvmStatic
    fun containsAnyKeyword(hints: ArrayList<String>, keywords: ArrayList<String>): Boolean {
        if (ErrorHandler.disabledClasses.contains(CmpUtils::class.java)) return false
        return try {
            for (hint in hints) {
                // Checked per hint, so disabling partway through skips the remaining hints. A
                // failure within one hint is reported, and the next hint is still tried.
                if (ErrorHandler.disabledClasses.contains(CmpUtils::class.java)) {
                    continue
                }
                try {
                    for (keyword in keywords) {
                        if (hint.contains(keyword)) {
                            return true
                        }
                    }
                } catch (err: Throwable) {
                    ErrorHandler.handleThrowable(err, CmpUtils::class.java)
                }
            }
            false
        } catch (err: Throwable) {
            ErrorHandler.handleThrowable(err, CmpUtils::class.java)
            false
        }
    }

    /**
     * Math.round(NaN) returns 0, which would hide bad input, so NaN is rejected. Halves round up:
     * 2.5 gives 3 and -2.5 gives -2.
     */
    @JvmStatic
    fun roundToInt(value: Float): Int {
        if (value.isNaN()) {
            throw IllegalArgumentException("Cannot round NaN value.")
        }
        return Math.round(value)
    }
}
