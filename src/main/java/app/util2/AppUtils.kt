/*
 * Provides top-level helpers compiled into a Java class named AppUtils. They include a global
 * consent flag toggled by ActivityTracker, string capitalizing and hashing, and map conversion of
 * consent vectors. Line and stop colours are looked up from parallel resource arrays. Typed reads
 * and writes of the default SharedPreferences use Gson for other objects. There is also
 * overflow-checked arithmetic, and a full stream read into growing buffers that joinBuffers
 * concatenates. Preference writers call commit, so they block until the write is done.
 */
@file:JvmName("AppUtils")

package app.util2

import android.content.Context
import android.preference.PreferenceManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import bounds.RangeException
import bounds.ValueSource
import com.google.gson.Gson
import com.inmobi.cmp.core.model.Vector
import it.velbenor.lab.citybusnapoli.R
import it.velbenor.lab.citybusnapoli.dao.Linea
import it.velbenor.lab.citybusnapoli.dao.Palina
import stream.InputReader
import java.io.IOException
import java.security.MessageDigest
import java.util.ArrayDeque
import java.util.TreeSet

/**
 * ActivityTracker reads and toggles this flag around the consent session. It starts true, so the
 * first start does not call ChoiceCmp.start(); only a start after a tracked stop has cleared the
 * flag does.
 */
var enabled = true

/**
 * Splits on every single space and uppercases the first character of each piece. Consecutive
 * spaces give empty pieces that are kept, so "via  roma" becomes "Via  Roma" with the double space
 * intact.
 */
fun String.collapseSpaces(): String =
    split(" ").joinToString(" ", transform = { word -> word.replaceFirstChar { it.uppercase() } })

fun vectorToMap(vector: Vector): LinkedHashMap<String, Boolean> {
    val map = LinkedHashMap<String, Boolean>()
    // Each entry is keyed by the id's string form and holds that id's boolean.
    vector.forEach { value, id -> map[id.toString()] = value }
    return map
}

/**
 * With an id set, every listed id gets an entry that is true only if the vector contains it, so
 * ids absent from the vector still appear as false. A null set falls back to all of the vector's
 * entries.
 */
fun vectorToMapFiltered(vector: Vector, vendorIds: Set<Int>?): LinkedHashMap<String, Boolean> =
    vendorIds?.associateTo(LinkedHashMap()) { id ->
        id.toString() to vector.contains(id)
    } ?: vectorToMap(vector)

/**
 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex digits, two per byte. The %02x format
 * keeps a leading zero, so byte 0x0a gives "0a".
 */
fun String.md5Hex(): String {
    val digest = MessageDigest.getInstance("MD5").digest(this.toByteArray(Charsets.UTF_8))
    return digest.joinToString("") { byte -> "%02x".format(byte) }
}

/**
 * Concatenates queued buffers into exactly totalLength bytes and consumes the queue as it goes. A
 * first buffer of exactly that length is returned as is. For example, totalLength 600 with buffers
 * of 128 and 512 bytes copies all 128, then 472 bytes of the second at offset 128. A first buffer
 * longer than totalLength is truncated by copyOf, and remaining starts negative, so the loop is
 * skipped.
 */
fun joinBuffers(queue : ArrayDeque<ByteArray>, totalLength: Int): ByteArray {
    if (queue.isEmpty()) {
        return ByteArray(0)
    }

    val result = queue.remove()
    if (result.size == totalLength) {
        return result
    }

    var remaining = totalLength - result.size
    val newResult = result.copyOf(totalLength)

    while (remaining > 0) {
        val min = queue.remove()
        val bytesToCopy = Math.min(remaining, min.size)
        min.copyInto(newResult, totalLength - remaining, 0, bytesToCopy)
        remaining -= bytesToCopy
    }

    return newResult
}

/**
 * Types 2 and 3 get fixed colours. Any other type looks up azienda followed by classe in
 * AREA_ICON_COLORS and uses the same index in AREA_ICON_COLORS_RES, so the two arrays must stay in
 * step. For example, azienda 1 and classe 2 match the entry "12". No match gives DARK_BUS. Every
 * branch returns a colour, never null.
 */
fun resolveLineColor(context: Context, azienda: Int, classe: Int, tipo: Int): Int? {
    return when (tipo) {
        2 -> {
            ContextCompat.getColor(context, R.color.TRAM)
        }

        3 -> {
            ContextCompat.getColor(context, R.color.CABLE_CAR)
        }

        else -> {
            val lines =
                context.resources.getStringArray(R.array.AREA_ICON_COLORS)
                    .toList()
            val areaColorTag = "$azienda$classe"

            if (areaColorTag in lines) {
                val index = lines.indexOf(areaColorTag)
                val colorResIds =
                    context.resources.obtainTypedArray(R.array.AREA_ICON_COLORS_RES)
                val colorResId =
                    colorResIds.getResourceId(index, R.color.BUSRegularBacground)
                val color = ContextCompat.getColor(context, colorResId)
                // The TypedArray is released once the id has been read.
                colorResIds.recycle()
                color
            } else {
                ContextCompat.getColor(context, R.color.DARK_BUS)
            }
        }

    }
}

fun getLineColor(context: Context, linea: Linea): Int? {
    return resolveLineColor(context, linea.azienda, linea.classe, linea.tipo)
}

fun getStopColor(context: Context, palina: Palina): Int? {
    return resolveLineColor(context, palina.azienda, palina.classe, palina.tipo)
}

fun getPrefBoolean(
    context: Context?,
    prefId: String?,
    defaultValue: Boolean
): Boolean {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefId, defaultValue)
}

// Drawable resource for a transport type
fun getTypeIcon(tipo: Int): Int {
    return when (tipo) {
        2 -> R.drawable.ic_directions_subway
        3 -> R.drawable.ic_directions_train
        4 -> R.drawable.ic_local_taxi
        5 -> R.drawable.ic_directions_boat
        else -> R.drawable.ic_directions_bus
    }
}

/**
 * resId is the default returned when prefId has no stored value. It is not resolved as a resource.
 */
fun getPrefInt(context: Context?, resId: Int, prefId: String?): Int {
    return PreferenceManager.getDefaultSharedPreferences(context).getInt(prefId, resId)
}

fun getPrefIntByRes(context: FragmentActivity, prefIdRes: Int, defaultValue: Int): Int {
    val prefId = context.getString(prefIdRes)
    return PreferenceManager.getDefaultSharedPreferences(context).getInt(prefId, defaultValue)
}

fun getPrefObject(context: Context?, prefId: String?, type: Class<*>?): Any? {
    return PreferenceManager.getDefaultSharedPreferences(context).run {
        val gson = Gson();
        // A missing key reads as an empty string, which Gson parses to null, so an absent
        // preference returns null.
        gson.fromJson(getString(prefId, ""), type)
    }
}

fun getPrefList(context: Context, key: String): ArrayList<Linea> {
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    val gson = Gson()
    val json = prefs.getString(key, null)
    val items = arrayListOf<Linea>()
    // No stored value yields an empty list.
    if (json == null) return items
    // A one-element Linea array is created only to get the Array<Linea> class that Gson needs to
    // parse a JSON array.
    val type = java.lang.reflect.Array.newInstance(Linea::class.java, 1).javaClass
    val objects = gson.fromJson(json, type) as Array<Linea>
    objects.forEach { items.add(it) }
    return items
}

fun getPrefString(context: Context, prefId: String, defaultValue: String): String? {
    return PreferenceManager.getDefaultSharedPreferences(context).getString(
        prefId, defaultValue
    )
}

fun getPrefStringSet(context: Context, prefId: String): ArrayList<String> {
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    val set = HashSet<Any>()
    val type: Set<String>? = prefs.getStringSet(prefId, null)
    // The result is a fresh list copy of the stored set, or an empty list when none is stored.
    return if (type == null) {
        ArrayList()
    } else {
        ArrayList(type)
    }
}

/**
 * Does the same lookup as resolveLineColor without the type cases. It reads AREA_ICON_COLORS_ALT
 * at the matched index and falls back to WHITE when azienda and classe match no entry.
 */
fun resolveLineColorAlt(context: Context, azienda: Int, classe: Int): Int? {
    return when (azienda) {
        else -> {
            val lines =
                context.resources.getStringArray(R.array.AREA_ICON_COLORS)
                    .toList()
            val areaColorTag = "$azienda$classe"

            if (areaColorTag in lines) {
                val index = lines.indexOf(areaColorTag)
                val colorResIds =
                    context.resources.obtainTypedArray(R.array.AREA_ICON_COLORS_ALT)
                val colorResId = colorResIds.getResourceId(index, R.color.BUSRegularBacground)
                val color = ContextCompat.getColor(context, colorResId)
                colorResIds.recycle()
                color
            } else {
                ContextCompat.getColor(context, R.color.WHITE)
            }
        }
    }
}

fun getLineColorAlt(context: Context, linea: Linea): Int? {
    return resolveLineColorAlt(context, linea.azienda, linea.classe)
}

fun Long.addExact(y: Long): Long {
    val r = this + y
    // Overflow happens only when both operands share a sign and the sum's sign differs. A
    // non-negative this xor y means the same sign, and a negative this xor r means the sign
    // flipped. For example, Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE and throws.
    if ((this xor r).let { it < 0 } && (this xor y).let { it >= 0 })
        throw ArithmeticException("The calculation caused an overflow: $this + $y")
    return r
}

fun Long.toIntExact(): Int {
    val i = this.toInt()
    // Narrowing keeps the low 32 bits, so the round trip to Long differs exactly when the value is
    // out of range. For example, 2147483648 becomes -2147483648 and throws.
    if (i.toLong() == this) return i
    throw ArithmeticException("Value cannot fit in an int: $this")
}

/**
 * prefId is a string resource id that is resolved to the key. String, Long, Int and Boolean use
 * typed setters, and anything else, null included, is stored as Gson JSON. commit writes
 * synchronously on the calling thread.
 */
fun putPref(context: Context, prefId: Int, value: Any?) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    val editor = prefs.edit()
    val key = context.getString(prefId)
    when (value) {
        is String -> {
            editor.putString(key, value.toString())
        }

        is Long -> {
            editor.putLong(key, value.toString().toLong())
        }

        is Int -> {
            editor.putInt(key, value.toString().toInt())
        }

        is Boolean -> {
            editor.putBoolean(key, value.toString().toBoolean())
        }

        else -> {
            val gson = Gson();
            editor.putString(key, gson.toJson(value))
        }
    }
    editor.commit()
}

/**
 * Works like putPref but takes the key string directly.
 */
fun putPrefValue(context: Context?, values: Any?, key: String) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    val editor = prefs.edit()
    when (values) {
        is String -> {
            editor.putString(key, values.toString())
        }

        is Long -> {
            editor.putLong(key, values.toString().toLong())
        }

        is Int -> {
            editor.putInt(key, values.toString().toInt())
        }

        is Boolean -> {
            editor.putBoolean(key, values.toString().toBoolean())
        }

        else -> {
            val gson = Gson();
            editor.putString(key, gson.toJson(values))
        }
    }
    editor.commit()
}

fun putPrefStringList(context: Context?, prefId: String, list: ArrayList<String>) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    val editor = prefs.edit()
    // Copying into a TreeSet drops duplicates and sorts the entries before they are stored.
    val value = TreeSet(list)
    editor.putStringSet(prefId, value)
    editor.commit()
}

// Reads the whole stream into growing buffers, then joins them
@Throws(IOException::class)
fun InputReader.readStreamFully(): ByteArray {
    val buffers = ArrayDeque<ByteArray>(20)
    var totalRead = 0
    // highestOneBit(0) is 0, so the first buffer takes the lower bound of 128 bytes.
    var nextBufferSize = minOf(8192, maxOf(128, Integer.highestOneBit(0) * 2))
    // The total is capped at Int.MAX_VALUE - 8, and each buffer shrinks to fit what is left under
    // the cap.
    while (totalRead < (Int.MAX_VALUE - 8)) {
        val bufferSize = nextBufferSize.coerceAtMost(Int.MAX_VALUE - 8 - totalRead)
        val buffer = ByteArray(bufferSize)
        buffers.add(buffer)
        var bufferRead = 0
        while (bufferRead < bufferSize) {
            val read = this.read(buffer, bufferRead, bufferSize - bufferRead)
            // End of stream returns everything read so far, even if the current buffer is only
            // partly filled, because joinBuffers copies just totalRead bytes. An empty stream
            // gives a 0-byte array.
            if (read == -1) {
                return joinBuffers(buffers, totalRead)
            }
            totalRead += read
            bufferRead += read
        }
        // Buffers grow fourfold below 4096 bytes and double after that: 128, 512, 2048, 8192,
        // 16384. The Long product is clamped so it cannot wrap.
        nextBufferSize = (nextBufferSize.toLong() * if (nextBufferSize < 1024 * 4) 4 else 2).let {
            if (it > Int.MAX_VALUE) Int.MAX_VALUE
            else if (it < Int.MIN_VALUE) Int.MIN_VALUE
            else it.toInt()
        }
    }

    // Reaching the cap with data still unread throws rather than returning a truncated array.
    if (this.read() != -1) {
        throw OutOfMemoryError("input is too large to fit in a byte array")
    }

    return joinBuffers(buffers, Int.MAX_VALUE - 8)
}

fun checkRange(index: ValueSource, value: Int, min: Int, max: Int) {
    // The bounds are inclusive, so min and max themselves pass. The exception carries the source's
    // type and the offending value.
    if (value < min || value > max)
        throw RangeException(index.getType(), value, min, max)
}
