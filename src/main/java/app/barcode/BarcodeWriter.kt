/*
 * Turns a boolean bar pattern supplied by a subclass into a scaled, horizontally centred
 * BitMatrix. Its companion holds static helpers: row-major float tensor operations, an HTTPS
 * request sender that routes each outcome to one of several callback types, and small utilities
 * for bundles, logging, clamping, closing and map bitmaps. Every tensor helper first checks
 * whether ErrorHandler.disabledClasses lists this class. Each then runs inside a catch-all that
 * reports to ErrorHandler.handleThrowable and returns null, or just returns for the helpers that
 * change a tensor in place. linear builds on multiply; the other helpers stand alone.
 */
package app.barcode

import android.graphics.Bitmap
import android.os.Bundle
import android.os.RemoteException
import app.log.Logger
import app.payment.BuyNowCallback
import app.payment.DialogRunnable
import app.payment.ExecuteCallback
import app.payment.MaxLengthUpdater
import app.payment.PaymentContext
import app.payment.PaymentResultHandler
import app.payment.PaymentRunnable
import app.util3.parseExecuteResponse
import callbacks.JsonCallback
import cmp.util.CmpUtils
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.maps.zzi
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import errors.ErrorHandler
import encoding.CodeWriter
import events.Event
import java.io.BufferedReader
import java.io.Closeable
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.EnumMap
import javax.net.ssl.HttpsURLConnection
import kotlin.math.exp
import kotlin.math.max
import org.json.JSONException
import org.json.JSONObject
import android.util.Log
import scopes.LogLevels
import callbacks.DelayedAction

/**
 * Base for one-dimensional barcode writers: a subclass supplies encodePattern, and encode does the
 * validation, margin handling and scaling that every subclass shares.
 */
abstract class BarcodeWriter : CodeWriter {
    /**
     * Validates input, reads the margin, asks the subclass for the module pattern and paints each
     * true module as a full-height bar. Example: a 67-module pattern with margin 10 and width 200
     * gives fullWidth 77, multiple 200/77 = 2 and leftPadding (200 − 134)/2 = 33, so bars start at
     * x = 33 and each module is two pixels wide.
     */
    override fun encode(contents: String, format: Int, width: Int, height: Int, hints: EnumMap<EncodeHintType, *>): BitMatrix {
        require(!contents.isEmpty()) { "Found empty contents" }
        // A zero width or height passes this check; encode then falls back to the pattern's own
        // width and a height of one row.
        require(!(width < 0 || height < 0)) { "Negative size is not allowed. Input: ${width}x$height" }

        val sidesMargin = getDefaultMargin()

        // A MARGIN hint overrides the subclass default. Its value goes through toString().toInt(),
        // so an Integer or a numeric string both work, and any other text throws
        // NumberFormatException.
        val margin = if (hints.containsKey(EncodeHintType.MARGIN)) hints[EncodeHintType.MARGIN]!!.toString().toInt() else sidesMargin

        val code = encodePattern(contents)

        // scale the pattern to the requested width and centre it horizontally
        val inputWidth = code.size
        // The margin is added once to the total width, not once per side; the centring below
        // splits the spare pixels between left and right.
        val fullWidth = inputWidth + margin
        // When the requested width is smaller than pattern plus margin, the output grows to that
        // minimum and multiple becomes 1, so the caller may get a wider matrix than asked for.
        val outputWidth = Math.max(width, fullWidth)
        val outputHeight = Math.max(1, height)
        // Integer division gives every module the same whole number of pixels; the remainder
        // becomes padding, so bars never have uneven widths.
        val multiple = outputWidth / fullWidth
        // Half the unused width goes on the left; with an odd leftover, the extra pixel ends up on
        // the right.
        var leftPadding = (outputWidth - inputWidth * multiple) / 2
        val output = BitMatrix(outputWidth, outputHeight)
        var inputX = 0
        // leftPadding advances by multiple for every module, dark or light, so light modules stay
        // as untouched gaps in the freshly created matrix.
        while (inputX < inputWidth) {
            if (code[inputX]) {
                output.setRegion(leftPadding, 0, multiple, outputHeight)
            }
            inputX++
            leftPadding += multiple
        }
        return output
    }

    /**
     * Returns one entry per module, where true marks a dark bar; encode reads its size and values,
     * so its length sets the pattern width before scaling.
     */
    abstract fun encodePattern(contents: String): BooleanArray

    /**
     * Consulted only when the hints carry no MARGIN entry; subclasses may override it to change
     * the quiet space.
     */
    open fun getDefaultMargin(): Int {
        return DEFAULT_MARGIN
    }

    companion object {
        @JvmField
        var factory: zzi? = null

        /**
         * Measured in modules, since encode adds it to the pattern length before computing the
         * scale.
         */
        private const val DEFAULT_MARGIN = 10

        /**
         * toBundles
         *
         * @param list ArrayList<Event>
         * @return ArrayList<Bundle>
         */
        @JvmStatic
        fun toBundles(list: ArrayList<Event>): ArrayList<Bundle> {
            // Produces one Bundle per event in list order, holding only the event type and
            // timestamp under fixed keys; an empty list gives an empty result.
            val bundles = ArrayList<Bundle>()
            for (event in list) {
                val bundle = Bundle()
                bundle.putInt("event_type", event.eventType)
                bundle.putLong("event_timestamp", event.timestamp)
                bundles.add(bundle)
            }
            return bundles
        }

        /**
         * logBoolean
         *
         * @param key String
         * @param value Boolean?
         */
        @JvmStatic
        fun logBoolean(key: String?, value: Boolean?) {
            // A null value is logged as false, so the message is always the text true or false;
            // key becomes the log tag.
            var value = value
            if (value == null) {
                value = false
            }
            Log.d(
                key,
                value.toString()
            )
        }

        /**
         * concatColumns
         *
         * @param arrays Array<Tensor>
         * @return Tensor?
         */
        @JvmStatic
        fun concatColumns(arrays: Array<Tensor>): Tensor? {
            // skipped once this class has been disabled after a crash
            if (ErrorHandler.disabledClasses.contains(BarcodeWriter::class.java)) return null
            // Joins the arrays side by side: the result keeps the first array's row count, and its
            // column count is the sum of all inputs' columns. Every input needs at least that many
            // rows; an empty array or a short input throws inside the try, and the method returns
            // null.
            try {
                val rows: Int = arrays[0].shape.get(0)
                var totalCols = 0
                for (arr in arrays) {
                    totalCols += arr.shape.get(1)
                }
                val result: Tensor = Tensor(intArrayOf(rows, totalCols))
                val dest: FloatArray = result.values
                for (i in 0..<rows) {
                    // offset walks across one result row. Example: A of shape [2,3] and B of shape
                    // [2,2] give [2,5]; for row 1, A's values 3..5 land at 5..7 and B's values
                    // 2..3 land at 8..9.
                    var offset = i * totalCols
                    for (arr in arrays) {
                        val src: FloatArray = arr.values
                        val cols: Int = arr.shape.get(1)
                        System.arraycopy(src, i * cols, dest, offset, cols)
                        offset += cols
                    }
                }
                return result
            } catch (e: Throwable) {
                ErrorHandler.handleThrowable(e, BarcodeWriter::class.java)
                return null
            }
        }

        /**
         * flatten
         *
         * @param t Tensor
         */
        @JvmStatic
        fun flatten(t: Tensor) {
            if (ErrorHandler.disabledClasses.contains(BarcodeWriter::class.java)) return
            try {
                // Tensors of rank zero or one are left unchanged.
                if (t.shape.size <= 1) return
                var flatSize = 1
                // Collapses every dimension after the first into one, so shape [2,3,4] becomes
                // [2,12].
                for (i in 1..<t.shape.size) flatSize *= t.shape.get(i)
                val newShape = intArrayOf(t.shape.get(0), flatSize)
                // The tensor is changed in place, shape first. The new shape has the same element
                // count and storage is row-major, so the copy below keeps every value at its old
                // index.
                t.shape = newShape
                var newTotal = 1
                for (d in newShape) newTotal *= d
                val newValues = FloatArray(newTotal)
                // min bounds the copy by whichever of the stored size and the new total is
                // smaller; with matching counts, the whole buffer is copied.
                System.arraycopy(t.values, 0, newValues, 0, Math.min(t.size, newTotal))
                t.values = newValues
                t.size = newTotal
            } catch (e: Throwable) {
                ErrorHandler.handleThrowable(e, BarcodeWriter::class.java)
            }
        }

        /**
         * transpose
         *
         * @param t Tensor
         * @return Tensor?
         */
        @JvmStatic
        fun transpose(t: Tensor): Tensor? {
            if (ErrorHandler.disabledClasses.contains(BarcodeWriter::class.java)) return null
            try {
                // Swaps rows and columns of a two-dimensional tensor into a new one. Example: for
                // a [2,3] input, the value at row 0, column 2 (source index 2) moves to row 2,
                // column 0 (destination index 2*2 + 0 = 4).
                val rows: Int = t.shape.get(0)
                val cols: Int = t.shape.get(1)
                val result: Tensor = Tensor(intArrayOf(cols, rows))
                val src: FloatArray = t.values
                val dst: FloatArray = result.values
                for (i in 0..<rows) {
                    for (j in 0..<cols) {
                        dst[j * rows + i] = src[i * cols + j]
                    }
                }
                return result
            } catch (e: Throwable) {
                ErrorHandler.handleThrowable(e, BarcodeWriter::class.java)
                return null
            }
        }

        /**
         * linear
         *
         * @param input Tensor
         * @param weight Tensor
         * @param bias Tensor
         * @return Tensor?
         */
        @JvmStatic
        fun linear(input: Tensor, weight: Tensor, bias: Tensor): Tensor? {
            if (ErrorHandler.disabledClasses.contains(BarcodeWriter::class.java)) return null
            try {
                // Computes input × weight, then adds bias to every row. Expects input [rows,k],
                // weight [k,out] and a bias whose first dimension out equals weight's column
                // count.
                val rows: Int = input.shape.get(0)
                val out: Int = bias.shape.get(0)
                // If multiply returns null, the !! below throws and the catch turns that into a
                // null result.
                val output: Tensor? = multiply(input, weight)
                val b: FloatArray = bias.values
                val v: FloatArray = output!!.values
                for (r in 0..<rows) {
                    for (c in 0..<out) {
                        // Row r, column c sits at r*out + c, and the same bias value is added to
                        // column c of every row.
                        v[r * out + c] += b[c]
                    }
                }
                return output
            } catch (e: Throwable) {
                ErrorHandler.handleThrowable(e, BarcodeWriter::class.java)
                return null
            }
        }

        /**
         * addBroadcast
         *
         * @param t Tensor
         * @param bias Tensor
         */
        @JvmStatic
        fun addBroadcast(t: Tensor, bias: Tensor) {
            if (ErrorHandler.disabledClasses.contains(BarcodeWriter::class.java)) return
            try {
                // Adds bias along the last axis of a three-dimensional tensor in place. Every [i,
                // j, :] slice gets bias values 0..c−1 added element by element, so bias needs at
                // least c values.
                val a: Int = t.shape.get(0)
                val b: Int = t.shape.get(1)
                val c: Int = t.shape.get(2)
                val v: FloatArray = t.values
                val bv: FloatArray = bias.values
                for (i in 0..<a) {
                    for (j in 0..<b) {
                        for (k in 0..<c) {
                            v[i * b * c + j * c + k] += bv[k]
                        }
                    }
                }
            } catch (e: Throwable) {
                ErrorHandler.handleThrowable(e, BarcodeWriter::class.java)
            }
        }

        /**
         * multiply
         *
         * @param a Tensor
         * @param b Tensor
         * @return Tensor?
         */
        @JvmStatic
        fun multiply(a: Tensor, b: Tensor): Tensor? {
            if (ErrorHandler.disabledClasses.contains(BarcodeWriter::class.java)) return null
            try {
                // Triple-loop matrix product of an [m,k] by a [k,n] matrix, with k taken from b,
                // so a's column count must match it. Each output cell is reset to 0 and then
                // summed over p.
                val m: Int = a.shape.get(0)
                val k: Int = b.shape.get(0)
                val n: Int = b.shape.get(1)
                val result: Tensor = Tensor(intArrayOf(m, n))
                val av: FloatArray = a.values
                val bv: FloatArray = b.values
                val cv: FloatArray = result.values
                for (i in 0..<m) {
                    for (j in 0..<n) {
                        cv[i * n + j] = 0f
                        for (p in 0..<k) {
                            cv[i * n + j] += av[i * k + p] * bv[p * n + j]
                        }
                    }
                }
                return result
            } catch (e: Throwable) {
                ErrorHandler.handleThrowable(e, BarcodeWriter::class.java)
                return null
            }
        }

        /**
         * sendRequest
         *
         * @param scope Int
         * @param url String
         * @param requestMethod Int
         * @param headers Map<out String?, String?>?
         * @param body String
         * @param callback Any
         */
        @JvmStatic
        fun sendRequest(
            scope: Int,
            url: String?,
            requestMethod: Int,
            headers: Map<out String?, String?>?,
            body: String,
            callback: Any
        ) {
            // Collects the message handed to the error callbacks; it stays empty when the body
            // parses and carries no usable message.
            var error = ""
            try {
                // The connection is cast to HttpsURLConnection, so a URL that does not open an
                // HTTPS connection throws ClassCastException and reaches the generic error path at
                // the end.
                val httpURL = URL(url)
                val urlConnection =
                    httpURL.openConnection() as HttpsURLConnection
                var method = ""
                // Only codes 1 to 4 map to a verb. Any other value leaves the method empty, which
                // setRequestMethod rejects with ProtocolException, again ending in the generic
                // error path.
                when (requestMethod) {
                    1 -> method = "GET"
                    2 -> method = "POST"
                    3 -> method = "PUT"
                    4 -> method = "DELETE"
                }
                urlConnection.setRequestMethod(method)
                // Set before the caller's headers, so a Content-type entry in headers replaces it.
                // headers must not be null: otherwise the !! throws and the request fails through
                // the outer catch.
                urlConnection.setRequestProperty("Content-type", "application/json")
                for ((key, value) in headers!!) {
                    urlConnection.setRequestProperty(key, value)
                }
                urlConnection.setUseCaches(false)
                urlConnection.setDoInput(true)
                // Every method except GET writes the body as UTF-8 bytes; the stream is flushed
                // and closed before the response is read.
                if (requestMethod != 1) {
                    urlConnection.setDoOutput(true)
                    val out = DataOutputStream(urlConnection.getOutputStream())
                    out.write(body.toByteArray(charset("UTF-8")))
                    out.flush()
                    out.close()
                }
                Logger.debug(body)
                // Reading the response code sends the request and waits for the status.
                val responseCode = urlConnection.getResponseCode()
                val reader: BufferedReader?
                reader = if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) BufferedReader(
                    InputStreamReader(urlConnection.getInputStream())
                ) else BufferedReader(
                    InputStreamReader(urlConnection.getErrorStream())
                )

                // use closes the reader whether or not reading succeeds.
                val response = reader.use { TextTools.readFully(it) }

                var json = JSONObject()
                var fallbackError = "Licenza e/o Url errati "
                // If the body is not JSON, json stays empty and fallbackError keeps its fallback text
                // for the error path.
                try {
                    json = JSONObject(response)
                    fallbackError = ""
                } catch (ignored: Exception) {
                    error = fallbackError
                }

                //controllo log
                Logger.debug(response)
                // Every status other than 200, including a 302 read from the input stream above,
                // takes this error branch.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    try {
                        // A message field in the body replaces the fallback error text, unless it
                        // is the literal string null.
                        if (json.has("message")) {
                            try {
                                val messageJson = json.getString("message")
                                if (messageJson != "null") {
                                    error = messageJson
                                }
                            } catch (ex: JSONException) {
                            }
                        }
                        Logger.debug("ERRORE --->", error)
                    } catch (e: Exception) {
                        error = fallbackError
                    }
                    // LogLevels.indexOf(scope) picks which callback type the caller passed: 0
                    // ExecuteCallback, 1 MaxLengthUpdater, 2 PaymentResultHandler, 3
                    // BuyNowCallback, 4 PaymentContext, anything else JsonCallback. The same
                    // mapping is repeated in the success branch and in the catch, so a new scope
                    // must be added to all three. callback must really be of the matching type, or
                    // the cast throws.
                    when (LogLevels.indexOf(scope)) {
                        0 -> (callback as ExecuteCallback).onError(error)
                        // This scope receives no message; the updater falls back to its default
                        // length.
                        1 -> (callback as MaxLengthUpdater).applyDefaultLength()
                        2 -> {
                            val igfsResultHandler = callback as PaymentResultHandler
                            igfsResultHandler.activity
                                .runOnUiThread(DelayedAction(20, igfsResultHandler, error))
                        }

                        // The third DialogRunnable argument is 0 on every failure path and 1 on
                        // the success path.
                        3 -> (callback as BuyNowCallback).handler.activity
                            .runOnUiThread(DialogRunnable(callback, error, 0))

                        4 -> {
                            val paymentContext = callback as PaymentContext
                            paymentContext.showMessage(error)
                        }

                        else -> (callback as JsonCallback).onError(error)
                    }
                } else {
                    // Status 200: each scope reads its own fields from the parsed body. When the
                    // body did not parse, json is empty and any required getter throws into the
                    // outer catch.
                    when (LogLevels.indexOf(scope)) {
                        0 -> json.parseExecuteResponse(
                            callback as ExecuteCallback
                        )

                        1 -> (callback as MaxLengthUpdater).updateMaxLength(
                            CmpUtils.parseItems(json)
                        )

                        2 -> {
                            // A missing result object throws JSONException, which ends in the
                            // generic message.
                            val resultJson = json.getJSONObject("result")
                            val igfsResultHandler = callback as PaymentResultHandler
                            // && binds tighter than ||, so this reads as (has rc and rc equals the
                            // first code) or rc equals the second code. When rc is absent, the
                            // right-hand getString throws and the outer catch shows the generic
                            // message.
                            if (resultJson.has("rc")
                                && resultJson.getString("rc") == "IGFS_890"
                                || resultJson.getString("rc") == "IGFS_000"
                            ) {
                                // For either accepted code, the raw rc text goes to showResult;
                                // any other rc shows the generic message through DelayedAction on
                                // the UI thread.
                                igfsResultHandler.showResult(resultJson.getString("rc"))
                            } else {
                                igfsResultHandler.activity
                                    .runOnUiThread(
                                        DelayedAction(
                                            20,
                                            igfsResultHandler,
                                            "Ops! Qualcosa è andato storto. Riprova più tardi."
                                        )
                                    )
                            }
                        }

                        3 -> {
                            val buyNowCallback = callback as BuyNowCallback
                            // Without a result object, the dialog still opens on the UI thread,
                            // with an empty outcome.
                            if (json.has("result")) {
                                val jsonResult = json.getJSONObject("result")
                                val outcome = jsonResult.getString("rc")
                                buyNowCallback.handler.activity
                                    .runOnUiThread(DialogRunnable(buyNowCallback, outcome, 1))
                            } else {
                                buyNowCallback.handler.activity
                                    .runOnUiThread(DialogRunnable(buyNowCallback, "", 1))
                            }
                        }

                        4 -> {
                            val paymentContext = callback as PaymentContext
                            // Success needs a code field equal to 200 inside the body and a
                            // non-null result. A missing code makes getInt throw into the outer
                            // catch.
                            if (json.getInt("code") == HttpURLConnection.HTTP_OK && json.has("result") && !json.isNull(
                                    "result"
                                )
                            ) {
                                // The result is read as text with getString and passed to
                                // PaymentRunnable on the UI thread.
                                val resultString = json.getString("result")
                                paymentContext.activity
                                    .runOnUiThread(PaymentRunnable(paymentContext, resultString, 1))
                            }
                            else paymentContext.showMessage("Ops! Qualcosa è andato storto. Riprova più tardi.")
                        }

                        else -> (callback as JsonCallback).onSuccess(json)
                    }
                }
            } catch (e: Exception) {
                //controllo log
                Logger.printException(e)
                // Any Exception from connecting, writing, reading or parsing lands here, and the
                // scope's callback gets the generic message. Errors are not caught and propagate
                // to the caller.
                when (LogLevels.indexOf(scope)) {
                    0 -> (callback as ExecuteCallback).onError("Ops! Qualcosa è andato storto. Riprova più tardi.")
                    1 -> (callback as MaxLengthUpdater).applyDefaultLength()
                    2 -> {
                        val igfsResultHandler = callback as PaymentResultHandler
                        igfsResultHandler.activity
                            .runOnUiThread(
                                DelayedAction(
                                    20,
                                    igfsResultHandler,
                                    "Ops! Qualcosa è andato storto. Riprova più tardi."
                                )
                            )
                    }

                    3 -> (callback as BuyNowCallback).handler.activity
                        .runOnUiThread(
                            DialogRunnable(
                                callback,
                                "Ops! Qualcosa è andato storto. Riprova più tardi.",
                                0
                            )
                        )

                    4 -> {
                        val paymentContext = callback as PaymentContext
                        paymentContext.showMessage("Ops! Qualcosa è andato storto. Riprova più tardi.")
                    }

                    else -> (callback as JsonCallback).onError("Ops! Qualcosa è andato storto. Riprova più tardi.")
                }
            }
        }

        /**
         * permute
         *
         * @fallbackError t Tensor
         * @return Tensor?
         */
        @JvmStatic
        fun permute(t: Tensor): Tensor? {
            if (ErrorHandler.disabledClasses.contains(BarcodeWriter::class.java)) return null
            try {
                // Swaps the first and last axes, so [k,n,m] becomes [m,n,k] and the middle axis
                // stays put. Example with k=2, n=2, m=3: the element at (0,0,1) sits at source
                // index 1 and lands at destination index 1*2*2 = 4.
                val k: Int = t.shape.get(0)
                val n: Int = t.shape.get(1)
                val m: Int = t.shape.get(2)
                val result: Tensor = Tensor(intArrayOf(m, n, k))
                val src: FloatArray = t.values
                val dst: FloatArray = result.values
                for (ki in 0..<k) {
                    for (ni in 0..<n) {
                        for (mi in 0..<m) {
                            dst[mi * n * k + ni * k + ki] = src[ki * n * m + ni * m + mi]
                        }
                    }
                }
                return result
            } catch (e: Throwable) {
                ErrorHandler.handleThrowable(e, BarcodeWriter::class.java)
                return null
            }
        }

        /**
         * softmax
         *
         * @param t Tensor
         */
        @JvmStatic
        fun softmax(t: Tensor) {
            if (ErrorHandler.disabledClasses.contains(BarcodeWriter::class.java)) return
            try {
                // Normalises each row of a [seqLen,n] tensor in place, so its values are positive
                // and sum to 1.
                val seqLen: Int = t.shape.get(0)
                val n: Int = t.shape.get(1)
                val v: FloatArray = t.values
                for (i in 0..<seqLen) {
                    val start = i * n
                    val end = start + n
                    // Starts below any finite float, so the first value always becomes the running
                    // maximum.
                    var maxVal = -Float.MAX_VALUE
                    for (j in start..<end) if (v[j] > maxVal) maxVal = v[j]
                    // Subtracting the row maximum keeps every exp argument at or below 0, so exp
                    // cannot overflow and the largest entry becomes 1 before division. Example row
                    // [1,2]: the exps are about [0.368,1] with sum 1.368, giving about
                    // [0.269,0.731].
                    for (j in start..<end) v[j] = exp((v[j] - maxVal).toDouble()).toFloat()
                    var sum = 0f
                    for (j in start..<end) sum += v[j]
                    for (j in start..<end) v[j] /= sum
                }
            } catch (e: Throwable) {
                ErrorHandler.handleThrowable(e, BarcodeWriter::class.java)
            }
        }

        /**
         * relu
         *
         * @param t Tensor
         */
        @JvmStatic
        fun relu(t: Tensor) {
            if (ErrorHandler.disabledClasses.contains(BarcodeWriter::class.java)) return
            try {
                val v: FloatArray = t.values
                // Clips every negative value to 0 in place across the whole buffer, whatever the
                // shape.
                for (i in v.indices) if (v[i] < 0) v[i] = 0f
            } catch (e: Throwable) {
                ErrorHandler.handleThrowable(e, BarcodeWriter::class.java)
            }
        }

        /**
         * convolve
         *
         * @param input Tensor
         * @param kernel Tensor
         * @return Tensor?
         */
        @JvmStatic
        fun convolve(input: Tensor, kernel: Tensor): Tensor? {
            if (ErrorHandler.disabledClasses.contains(BarcodeWriter::class.java)) return null
            try {
                // Valid one-dimensional convolution with stride 1 and no padding: input
                // [batch,inW,inCh], kernel [kW,inCh,outCh], output [batch,inW−kW+1,outCh].
                // kernel.shape[1] is never read, so it is taken to equal inCh. Example: inW 10 and
                // kW 3 give 8 output positions.
                val batch: Int = input.shape.get(0)
                val inW: Int = input.shape.get(1)
                val inCh: Int = input.shape.get(2)
                val kW: Int = kernel.shape.get(0)
                val outW = inW - kW + 1
                val outCh: Int = kernel.shape.get(2)
                val result: Tensor = Tensor(intArrayOf(batch, outW, outCh))
                val src: FloatArray = input.values
                val out: FloatArray = result.values
                val k: FloatArray = kernel.values
                for (b in 0..<batch) {
                    for (oc in 0..<outCh) {
                        for (ow in 0..<outW) {
                            var sum = 0f
                            for (t in 0..<kW) {
                                for (ic in 0..<inCh) {
                                    // Output position ow sums, over kernel taps t, the values at
                                    // input position ow + t across every input channel, all
                                    // indexed row-major.
                                    sum += src[b * inW * inCh + (ow + t) * inCh + ic] * k[t * inCh * outCh + ic * outCh + oc]
                                }
                            }
                            out[b * outW * outCh + ow * outCh + oc] = sum
                        }
                    }
                }
                return result
            } catch (e: Throwable) {
                ErrorHandler.handleThrowable(e, BarcodeWriter::class.java)
                return null
            }
        }

        /**
         * maxPool
         *
         * @param t Tensor
         * @param k Int
         * @return Tensor?
         */
        @JvmStatic
        fun maxPool(t: Tensor, k: Int): Tensor? {
            if (ErrorHandler.disabledClasses.contains(BarcodeWriter::class.java)) return null
            try {
                // Sliding maximum over the width axis with window k and stride 1, per batch and
                // channel; output width is w − k + 1. Example: w 5 and k 2 give 4 outputs, each
                // the larger of two neighbouring positions.
                val b: Int = t.shape.get(0)
                val w: Int = t.shape.get(1)
                val c: Int = t.shape.get(2)
                val outW = w - k + 1
                val result: Tensor = Tensor(intArrayOf(b, outW, c))
                val src: FloatArray = t.values
                val out: FloatArray = result.values
                for (bi in 0..<b) {
                    for (ci in 0..<c) {
                        for (wo in 0..<outW) {
                            val idx = bi * outW * c + wo * c + ci
                            // Offsets use c as the step along width, so window element ki lies
                            // ki*c past the start, in the same channel.
                            val startIn = bi * w * c + wo * c + ci
                            // Starting at −Float.MAX_VALUE lets any finite input replace it on the
                            // first comparison.
                            out[idx] = -Float.MAX_VALUE
                            for (ki in 0..<k) out[idx] =
                                max(out[idx], src[startIn + ki * c])
                        }
                    }
                }
                return result
            } catch (e: Throwable) {
                ErrorHandler.handleThrowable(e, BarcodeWriter::class.java)
                return null
            }
        }

        /**
         * fromBitmap
         *
         * @param image Bitmap?
         * @return BitmapDescriptor
         */
        @JvmStatic
        fun fromBitmap(image: Bitmap?): BitmapDescriptor {
            // A null image fails here with an explicit NullPointerException before the Maps SDK is
            // called.
            val bitmap = image ?: throw NullPointerException("image must not be null")
            // The Maps SDK's own factory, which the map initialises.
            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }

        /**
         * clamp
         *
         * @param value Int
         * @param max Int
         * @return Int
         */
        @JvmStatic
        fun clamp(value: Int, max: Int): Int {
            // In Kotlin, shr binds more loosely than minus, so the limit is (Int.MAX_VALUE − 1)
            // shr 1 = 1073741823. The parameter named max acts as a lower bound and must not
            // exceed that limit, otherwise IllegalArgumentException is thrown.
            if (max > (Int.MAX_VALUE - 1 shr 1)) {
                val message = String.format(
                    "min (%s) must be less than or equal to max (%s)",
                    max,
                    Int.MAX_VALUE - 1 shr 1
                )
                throw IllegalArgumentException(message)
            }
            // Raises value to at least max, then caps it at the limit. Example: value 5 with max
            // 10 gives 10; value 2,000,000,000 with max 10 gives 1073741823.
            return Math.min(Math.max(value, max), Int.MAX_VALUE - 1 shr 1)
        }

        /**
         * closeSafely
         *
         * @param closeable Closeable?
         * @param throwable Throwable?
         */
        @JvmStatic
        fun closeSafely(closeable: Closeable?, throwable: Throwable?) {
            // A null closeable does nothing. Without a pending throwable, a failure from close
            // propagates; with one, the close failure is attached as suppressed, so the original
            // throwable stays the one reported.
            if (closeable != null) {
                if (throwable == null) {
                    closeable.close()
                } else {
                    try {
                        closeable.close()
                    } catch (closeException: Throwable) {
                        throwable.addSuppressed(closeException)
                    }
                }
            }
        }

        /**
         * embedSequences
         *
         * @param sequences Array<String?>
         * @param embeddingTable Tensor
         * @return Tensor?
         */
        @JvmStatic
        fun embedSequences(sequences: Array<String?>, embeddingTable: Tensor): Tensor? {
            if (ErrorHandler.disabledClasses.contains(BarcodeWriter::class.java)) return null
            try {
                // Builds a [batch,128,embDim] tensor by copying, for each token, its row from an
                // embedding table laid out as [rows,embDim].
                val batchSize = sequences.size
                // Each index array from TextTools.indicesOf must hold at least 128 entries, and
                // every index must select an existing table row; otherwise an exception is thrown
                // and the method returns null.
                val seqLen = 128
                val embDim: Int = embeddingTable.shape.get(1)

                val result: Tensor = Tensor(intArrayOf(batchSize, seqLen, embDim))
                val dest: FloatArray = result.values

                val table: FloatArray = embeddingTable.values

                for (b in 0..<batchSize) {
                    val indices: IntArray = TextTools.indicesOf(sequences[b])
                    for (t in 0..<seqLen) {
                        val tokenIndex: Int = indices[t]
                        // copia l’embedding di quel token alla posizione [b,t,:]
                        val srcStart = tokenIndex * embDim
                        // Example: with embDim 4, sequence 1 at token position 2 starts at 1*128*4
                        // + 2*4 = 520.
                        val dstStart = b * seqLen * embDim + t * embDim
                        System.arraycopy(table, srcStart, dest, dstStart, embDim)
                    }
                }

                return result
            } catch (e: Throwable) {
                ErrorHandler.handleThrowable(e, BarcodeWriter::class.java)
                return null
            }
        }
    }
}
