/*
 * Wraps a single delegate object in `target` and tags it with the integer `kind`, so one class can
 * serve as a header list, a Gson response converter, a Retrofit-style coroutine bridge, an object
 * pool, a token-refresh backoff handler, a certificate-chain builder and a byte-sink integer
 * encoder. Each constructor fixes both fields once, and each method casts `target` to the one type
 * it expects. A method therefore only works on an instance built by the matching constructor; on
 * any other it fails with a ClassCastException. `kind` is read only by `build`, `onComplete` and
 * `toString`, which branch on it.
 */
package app.core

import app.util.Utils
import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.HandlerThread
import android.util.Log
import com.google.android.gms.common.internal.e
import android.os.Handler
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import it.velbenor.lab.citybusnapoli.activity.TicketsTabActivity
import it.velbenor.lab.citybusnapoli.activity.LoginClickListener
import it.velbenor.lab.citybusnapoli.activity.SignupClickListener
import it.lumilab.utils.DialogUtils
import com.google.android.gms.maps.GoogleMap
import app.bus.ui.MapFragment
import app.util2.getPrefIntByRes
import java.io.InputStream
import java.lang.reflect.Field
import java.lang.reflect.Type
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.cert.X509Certificate
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.coroutines.Continuation

/**
 * Central core class that routes various SDK tasks based on the [kind] integer.
 *
 * This class uses a generic [target] Any field to hold the specific delegate object
 * that handles the requested operation.
 */
class Dispatcher : GoogleMap.OnMyLocationChangeListener, I.ModelLoaderFactory, I.AssetFetcherFactory, I.LocalUriFetcherFactory, F0.ValueProvider, OnFailureListener, L.HeaderReader, C.DataRewinder, P1.EventLogger, R.RequestManagerTreeNode, V4.CallCallback, V4.BodyConverter, V4.CallAdapter, e, OnCompleteListener<Any?> {
	/**
	 * `target` holds the delegate and `kind` the code that selects behaviour; both are final, so
	 * an instance never changes role after construction.
	 */
	@JvmField
	val target: Any?
	@JvmField
	val kind: Int

	/**
	 * Generic form used where the caller already has the delegate, for example a Continuation,
	 * InputStream, ContentResolver or ConnectivityManager.
	 */
	constructor(target: Any?, kind: Int) {
		this.kind = kind
		this.target = target
	}

	/**
	 * Builds the shared sign-in storage wrapper used by `clear()` and the singleton accessors
	 * below; both saved-default calls run before the storage is stored as `target`.
	 */
	constructor(appContext: Context) {
		kind = 0
		// Preference storage initialization
		val prefsStorage = Y0.SignInStorage.getInstance(appContext)
		prefsStorage.savedDefaultAccount()
		prefsStorage.savedDefaultOptions()
		target = prefsStorage
	}

	/**
	 * Kind 4 gives the ArrayDeque that `obtainBuffer` and `recycle` lock and pool; kind 17 gives a
	 * list; every other code falls back to a HashMap.
	 */
	constructor(requestKind: Int) {
		kind = requestKind
		// Select appropriate collection type based on operation kind
		target = when (requestKind) {
			4 -> ArrayDeque<Any>()
			17 -> ArrayList<Any>()
			else -> HashMap<Any, Any>().apply { HashMap<Any, Any>() } // Map-like fallback
		}
	}

	/**
	 * Only the adapter is kept, and `convert` later casts `target` back to it.
	 */
	constructor(gson: Gson, typeAdapter: TypeAdapter<*>) {
		kind = 20
		target = typeAdapter
	}

	// Copies the builder's alternating names and values into an array
	@Suppress("UNCHECKED_CAST")
	constructor(builder: Q.HeadersBuilder) {
		// After this, the array holds name, value, name, value, ..., so pair i sits at indexes 2i
		// and 2i+1 for `getNameAt`, `getValueAt`, `size` and `toString`.
		kind = 25
		target = (builder.namesAndValues as List<String>).toTypedArray()
	}

	constructor(authConfig: D1.AuthApp) {
		kind = 10
		authConfig.checkNotDeleted()
		val tokenRefresher = K1.TokenRefresher()
		K1.TokenRefresher.logger.v("Initializing TokenRefresher")
		// Refreshes are posted to this background looper, and `onFailure(Exception)` later
		// reschedules on the same handler with a backed-off delay.
		val handlerThread = HandlerThread("TokenRefresher", android.os.Process.THREAD_PRIORITY_BACKGROUND)
		handlerThread.start()
		tokenRefresher.handler = Handler(handlerThread.looper)
		authConfig.checkNotDeleted()
		tokenRefresher.refreshJob = C1.RefreshJob(tokenRefresher, authConfig.name)
		target = tokenRefresher
		// Register this instance as a listener
		com.google.android.gms.common.api.internal.BackgroundDetector.initialize(authConfig.context.applicationContext as Application)
		// `target` is assigned before this registration because the listener receives `this` and
		// reads the refresher through it.
		com.google.android.gms.common.api.internal.BackgroundDetector.getInstance().addListener(K1.BackgroundStateListener(this, 0))
	}

	constructor(field: Field) {
		kind = 1
		// Making the field accessible here lets later reflective reads and writes reach private
		// members without repeating the call.
		field.isAccessible = true
		target = field
	}

	/**
	 * The method-level monitor and the storage's own lock are both held; apply() queues the
	 * cleared preferences for an asynchronous disk write.
	 */
	@Synchronized
	fun clear() {
		val storage = target as Y0.SignInStorage
		val lock = storage.lock
		lock.lock()
		try {
			storage.prefs.edit().clear().apply()
		} finally {
			lock.unlock()
		}
	}

	override fun readUInt16(): Int {
		// Reads a big-endian 16-bit value
		val i = target as InputStream
		// Big-endian: bytes 0x12 then 0x34 give 0x1200 | 0x34 = 4660. At end of stream both reads
		// return -1, and the masks turn that into 65535 rather than a negative value.
		val integer = i.read() shl 8 and 65280
		val integer2 = i.read() and 255
		return integer or integer2
	}

	override fun release() {
	}

	/**
	 * The final argument is passed to the fetcher as is and is not interpreted here.
	 */
	override fun buildFetcher(uriString: Uri): C.DataFetcher {
		return C.LocalUriFetcher(target as ContentResolver, uriString, 1)
	}

	/**
	 * Expects `target` to be a TypeAdapter, i.e. an instance built with the Gson constructor.
	 */
	override fun convert(body: Any?): Any? {
		val responseBody = body as y4.HttpBody
		var reader = responseBody.reader
		// The reader is cached on the body, so a second conversion of the same body reuses it
		// instead of wrapping the source again.
		if (reader == null) {
			val source = responseBody.source()
			val mediaType: y4.ContentType? = responseBody.contentType()
			// UTF-8 is used when there is no content type, no charset parameter, or a charset name
			// that Charset.forName rejects with an IllegalArgumentException.
			var charset: Charset = StandardCharsets.UTF_8
			if (mediaType != null) {
				try {
					val name = mediaType.charset
					if (name != null)
						charset = Charset.forName(name)
				} catch (ignored: IllegalArgumentException) {
				}
			}
			reader = y4.BodyReader(source, charset)
			responseBody.reader = reader
		}
		val jsonReader = JsonReader(reader)
		// Strict parsing makes malformed JSON throw instead of being accepted leniently.
		jsonReader.isLenient = false // Not lenient
		try {
			@Suppress("UNCHECKED_CAST")
			val adapter = target as TypeAdapter<Any?>
			// Read the JSON document using the adapter
			val value = adapter.read(jsonReader)
			val token = jsonReader.peek()
			// Any token other than END_DOCUMENT means content remains after the parsed value.
			if (token != JsonToken.END_DOCUMENT) {
				throw JsonIOException("JSON document was not fully consumed.")
			}
			return value
		} finally {
			// Ensure the response body is closed regardless of parsing success
			responseBody.close()
		}
	}

	override fun rewindAndGet(): Any {
		// Resetting the position lets the same buffer be read again from its start; limit and
		// contents stay as they are.
		val buffer = target as ByteBuffer
		(buffer as Buffer).position(0)
		return buffer
	}

	/**
	 * Bridges a failed call into a suspended coroutine: `target` must be the Continuation waiting
	 * for that call.
	 */
	@Suppress("UNCHECKED_CAST")
	override fun onFailure(
		call: V4.HttpCall,
		throwable: Throwable
	) {
		// Use a Result wrapper to signal failure to a Continuation
		(target as Continuation<Any?>).resumeWith(Result.failure(throwable))
	}

	override fun onMyLocationChange(location: Location) {
		val fragment = target as MapFragment
		// Unregistering first means only the first location fix triggers the check below; later
		// fixes are ignored.
		fragment.googleMap.setOnMyLocationChangeListener(null)
		if (fragment.indicationsMode.toInt() == 0 && getPrefIntByRes(fragment.requireActivity(), it.velbenor.lab.citybusnapoli.R.string.pref_map_mode, 0) == 4) {
			fragment.showNearbyStops()
		}
	}

	override fun buildFetcher(
		assetManager: AssetManager,
		assetName: String
	): C.DataFetcher {
		return C.AssetPathFetcher(assetManager, assetName, 0)
	}

	/**
	 * Reads the Context held in a value holder and returns its package name; a null name becomes a
	 * NullPointerException instead of a null result.
	 */
	override fun get(): Any {
		val context = (target as F0.ValueHolder).value as Context
		return context.packageName
			?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
	}

	override fun responseType(): Type {
		return target as Type
	}

	override fun adapt(call: V4.EnqueueableCall): Any {
		// Enqueue the call and return a handle completed by its callback
		val continuation = V4.CallFuture(call)
		// The call is enqueued with a callback that holds the future, so this returns at once and
		// the future is completed from that callback.
		call.enqueue(F0.ValueHolder(continuation, 14))
		return continuation
	}

	override fun readByte(): Int {
		return (target as InputStream).read()
	}

	override fun build(loaderOptions: I.LoaderOptions): I.ModelLoader {
		// Kind 6 needs `target` to be an AssetManager and routes URIs through asset loading; every
		// other kind builds a plain URI loader. Either way `this` is passed as the factory that
		// makes the fetchers.
		return when (kind) {
			6 -> I.AssetUriLoader(target as AssetManager, this)
			else -> I.UriLoader(this)
		}
	}

	/**
	 * Forwards the bundle with a fixed origin and event name to the connection held in `target`.
	 */
	override fun logEvent(bundle: Bundle) {
		(target as F1.EventLoggingConnection).logEvent("clx", "_ae", bundle)
	}

	@Suppress("UNCHECKED_CAST")
	override fun onResponse(
		call: V4.HttpCall,
		response: V4.CallResponse
	) {
		// HTTP status decides the branch first; the body is checked for null only on a successful
		// status.
		val result = response.raw as y4.RawResponse
		val isSuccessful = result.isSuccessful()
		val continuation = target as Continuation<Any?>
		
		if (isSuccessful) {
			val responseBody = response.body
			if (responseBody == null) {
				// Handle null response body where non-null was expected
				val methodHolder = V4.Invocation::class.java.cast(call.request().tags.get(V4.Invocation::class.java))!!
				val method = methodHolder.method
				val declaringClass = method.declaringClass
				val name = declaringClass.name
				val name2 = method.name
				val sb = StringBuilder()
				sb.append("Response from ").append(name).append(".").append(name2)
					.append(" was null but response body type was declared as non-null")
				// Resume with a failure for the missing body
				continuation.resumeWith(Result.failure(O3.NullValueException(sb.toString())))
			} else {
				// Resume with the successful response body
				continuation.resumeWith(Result.success(responseBody))
			}
		} else {
			// Resume with failure indicating an HTTP error occurred
			continuation.resumeWith(Result.failure(L1.HttpStatusException(response)))
		}
	}

	@Suppress("DEPRECATION")
	fun isNetworkAvailable(): Boolean {
		// Use different API calls based on SDK version for network status check
		val manager = target as ConnectivityManager
		// On API 23 and later a network counts only if it reports both internet capability and
		// validation; with no active network the capabilities are null and the result is false.
		if (Build.VERSION.SDK_INT >= 23) {
			val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
			return networkCapabilities?.let {
				it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
			} ?: false
		}
		// Older devices fall back to the deprecated NetworkInfo connectivity flag.
		val activeNetwork = manager.activeNetworkInfo
		return activeNetwork?.isConnected ?: false
	}

	@Suppress("UNCHECKED_CAST", "DEPRECATION")
	fun buildCertificateChain(chain: List<*>): ArrayList<X509Certificate> {
		// Construct the certificate path from the leaf to the root
		val deque = ArrayDeque(chain as Collection<X509Certificate>)
		// The chain starts with the first certificate, taken as the leaf; an empty input makes
		// removeFirst throw NoSuchElementException.
		val certificateChain = ArrayList<X509Certificate>()
		certificateChain.add(deque.removeFirst())

		var foundIssuer = false
		
		// At most nine links are followed; if the chain has not ended by then, the throw after the
		// loop reports it as too long.
		label@ for (i in 0 until 9) {
			val cert = certificateChain[certificateChain.size - 1]
			val issuer = (target as j3.TrustRootIndex).findByIssuerAndSignature(cert)
			
			if (issuer == null) {
				// Search for the issuer in the remaining deque
				val iterator = deque.iterator()
				while (iterator.hasNext()) {
					val peer = iterator.next()
					// A peer is a candidate only if its subject matches this certificate's issuer,
					// and it is accepted only if its public key verifies this certificate's
					// signature.
					if (cert.issuerDN != peer.subjectDN) {
						continue
					}
					try {
						// Verify that the peer was actually the issuer of cert
						cert.verify(peer.publicKey)
					} catch (e: GeneralSecurityException) {
						continue
					}
					// If verified, remove and continue the loop with the new peer
					iterator.remove()
					certificateChain.add(peer)
					continue@label
				}
				
				// No issuer was found, either trusted or among the remaining certificates. If a
				// trusted certificate was added in an earlier pass, the chain so far is returned;
				// otherwise it fails.
				if (!foundIssuer) {
					throw SSLPeerUnverifiedException("Failed to find a trusted cert that signed $cert")
				}
				return certificateChain
			}
			
			// When the chain is only the leaf and the trust index returns the leaf itself, it is
			// not added a second time.
			if (certificateChain.size > 1 || cert != issuer) {
				certificateChain.add(issuer)
			}
			
			// A trusted issuer whose subject equals its issuer and that verifies with its own key
			// is a root, so the chain ends here.
			if (issuer.issuerDN == issuer.subjectDN) {
				try {
					// Verify signature using the issuer's public key
					issuer.verify(issuer.publicKey)
					// Certificate is self-signed, we have the root
					return certificateChain
				} catch (ignored: GeneralSecurityException) {
				}
			}
			
			// Records that the chain now reaches a trusted certificate, so a later failed lookup
			// returns instead of throwing.
			foundIssuer = true
		}
		throw SSLPeerUnverifiedException("Certificate chain too long: $certificateChain")
	}

	override fun onComplete(task: Task<Any?>) {
		// Handle completion callbacks for different activity types
		when (kind) {
			// Login result: any progress dialog still showing is dismissed first; success opens
			// the tickets screen and closes the activity, and failure logs and shows an error
			// dialog.
			27 -> {
				val result = target as LoginClickListener
				val signupActivity = result.activity
				val progressDialog = signupActivity.progressDialog
				progressDialog?.takeIf { it.isShowing }?.cancel()
				
				if (task.isSuccessful) {
					val intent = Intent(signupActivity, TicketsTabActivity::class.java)
					signupActivity.startActivity(intent)
					signupActivity.finish()
				} else {
					Log.e("LoginActivity", "signInWithEmailAndPassword:failure", task.exception)
					signupActivity?.let {
						val errorMsg = Utils.getErrorMessage(it, task)
						DialogUtils.showDialog(it, null, errorMsg, null, true)
					}
				}
			}
			else -> {
				// Signup path: the tickets screen opens whether or not the task succeeded; success
				// only adds a debug log.
				if (task.isSuccessful) {
					Log.d("SignupActivity", "User profile updated.")
				}
				val client = target as com.facebook.SignupCompleteListener
				val signupActivity = (client.owner as SignupClickListener).activity
				val intent = Intent(signupActivity, TicketsTabActivity::class.java)
				signupActivity.startActivity(intent)
				signupActivity.finish()
			}
		}
	}

	override fun onFailure(exception: Exception) {
		if (exception is D1.AuthNetworkException) {
			val logger = K1.TokenRefresher.logger
			logger.v("Failure to refresh token; scheduling refresh after failure")
			val refresher = (target as C1.RefreshJob).refresher as K1.TokenRefresher
			// Backoff doubles through 30, 60, 120, 240 and 480 up to 960 seconds, then stays at
			// 960; any other current value restarts at 30. For example, 240 becomes 480, scheduled
			// 480000 ms from now.
			val delaySeconds = refresher.delaySeconds.toInt()
			// Double the delay up to 960 seconds, otherwise start again from 30
			val nextDelay = when (delaySeconds) {
				30, 60, 120, 240, 480 -> 2 * refresher.delaySeconds
				960 -> 960L
				else -> 30L
			}
			refresher.delaySeconds = nextDelay
			// Exceptions other than the network type fall through this block, and no refresh is
			// rescheduled for them.
			refresher.nextRefreshTime = System.currentTimeMillis() + nextDelay * 1000
			logger.v("Scheduling refresh for " + refresher.nextRefreshTime)
			refresher.handler.postDelayed(refresher.refreshJob, nextDelay * 1000)
		}
	}

	@Suppress("UNCHECKED_CAST")
	fun getValueByName(name: String): String? {
        val headers = target as Array<String?>
        // Scans name slots from the last pair backwards, so the last matching header wins. In
        // ["A","1","a","2"], a lookup of "A" checks index 2 first and returns "2".
        for (i in headers.size - 2 downTo 0 step 2) {
            if (name.equals(headers[i], ignoreCase = true)) {
                return headers[i + 1]
            }
        }
        return null
    }

	@Suppress("UNCHECKED_CAST")
    fun getNameAt(index: Int): String? {
        val pos = index * 2
        val headers = target as Array<String?>
        // Out-of-range indexes, negative ones included, give null instead of throwing.
        return if (pos < 0 || pos >= headers.size) null else headers[pos]
    }

	@Suppress("UNCHECKED_CAST")
	fun newBuilder(): Q.HeadersBuilder {
		// The new builder gets a copy of every name and value, so later edits to it do not touch
		// this array.
		val builder = Q.HeadersBuilder(2)
		val headers = target as Array<String>
		Collections.addAll(
			builder.namesAndValues,
			*headers
		)
		return builder
	}

	@Suppress("UNCHECKED_CAST")
	fun obtainBuffer(): G.WriteLock {
		val buffers = target as ArrayDeque<G.WriteLock>
		synchronized(buffers) {
			// The deque is locked for both poll and offer; when the pool is empty, a new instance
			// is created.
			return buffers.poll() ?: G.WriteLock()
		}
	}

	override fun skip(n: Long): Long {
		// Negative counts skip nothing and return 0.
		if (n < 0) return 0
		var toSkip = n
		
		while (toSkip > 0) {
			val stream = target as InputStream
			val skipped = stream.skip(toSkip)
			
			if (skipped > 0) {
				// Se abbiamo saltato qualcosa, riduciamo il totale
				toSkip -= skipped
			} else {
				// Se skip() restituisce 0, proviamo a leggere un byte per vedere se abbiamo raggiunto la fine
				if (stream.read() == -1) {
					break // Fine dello stream raggiunta
				}
				// Abbiamo letto un byte, quindi siamo "avanzati" di uno
				toSkip--
			}
		}
		
		// Returns the bytes actually passed over. If 10 were requested and the stream ended after
		// 4, toSkip is 6 and the result is 4.
		return n - toSkip
	}

	@Suppress("UNCHECKED_CAST")
	fun recycle(buffer: G.WriteLock) {
        val buffers = target as ArrayDeque<G.WriteLock>
        synchronized(buffers) {
            // The pool keeps at most 10 entries; further returned objects are dropped and left to
            // the garbage collector.
            if (buffers.size < 10) {
                buffers.offer(buffer)
            }
        }
    }

	override fun toString(): String {
		// Return a string representation for the specific case
		when (kind) {
			15 -> {
				return super.toString() + "{fragment=" + (target as R.RequestManagerFragment) + "}"
			}
			// Prints one "name: value" line per pair, in stored order, with duplicate names
			// repeated.
			25 -> {
				val sb = StringBuilder()
				val headersCount = size()
				for (i in 0 until headersCount) {
					val name = getNameAt(i)
					val value = getValueAt(i)
					sb.append(name).append(": ").append(value).append("\n")
				}
				return sb.toString()
			}
			else -> return super.toString()
		}
	}

	fun handleUncaughtException(
        settingsData: T1.CrashSettings,
        thread: Thread,
        thrown: Throwable
    ) {
        val crashReporter = target as R1.CrashReporter
        // Locking the reporter makes concurrent uncaught exceptions be handled one at a time.
        synchronized(crashReporter) {
            val errorMessage = "Handling uncaught exception \"$thrown\" from thread ${thread.name}"
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", errorMessage, null)
            }
            
            val startTime = System.currentTimeMillis()
            // Submit the report on the background worker and wait for it
            val future = crashReporter.worker.submit(R1.CrashReportJob(crashReporter, startTime, thrown, thread, settingsData))

            try {
                // This thread blocks until the report job finishes. A timeout or any other
                // exception is only logged, so this method never rethrows.
                R1.FutureWaiter.await(future)
            } catch (unused: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e)
            }
        }
    }

	@Suppress("UNCHECKED_CAST")
	fun size(): Int {
		// An odd-length array would drop its last element from the count.
		return (target as Array<String>).size / 2
	}

	@Suppress("UNCHECKED_CAST")
    fun getValueAt(index: Int): String? {
        val pos = index * 2 + 1
        val headers = target as Array<String?>
        return if (pos < 0 || pos >= headers.size) null else headers[pos]
    }

	fun getValues(name: String): List<String?> {
        var result: MutableList<String?>? = null
        val count = size()
        for (i in 0 until count) {
            if (name.equals(getNameAt(i), ignoreCase = true)) {
                // The list is allocated only on the first match, and matches keep their order;
                // with no match the shared empty list is returned.
                result = result ?: ArrayList(2)
                result.add(getValueAt(i))
            }
        }
        return if (result != null) Collections.unmodifiableList(result) else emptyList()
    }

	fun writeTo(byteString: I4.ImmutableBytes) {
		// The length is written with a 7-bit prefix before the raw bytes.
		writeVarint(byteString.size(), 127)
		byteString.writeTo(target as I4.ByteBuilder)
	}

	fun writeVarint(value: Int, offset: Int) {
		val dataSink = target as I4.ByteBuilder
		// Encodes with a saturating first byte: values below the prefix take one byte, and larger
		// ones write the prefix and then the remainder in 7-bit groups.
		if (value < offset) {
			// Value fits in the prefix
			dataSink.write(value)
			return
		}
		// Prefix is saturated; the remainder follows
		dataSink.write(offset)
		// Example with prefix 127 and value 300: the bytes are 127, then 173 & 127 = 45 with the
		// continuation bit set (173), then 173 >>> 7 = 1, giving 127, 173, 1.
		var remaining = value - offset
		// Write the remaining bits in 7-bit chunks
		while (remaining >= 128) {
			// Low-order groups come first; the high bit set to 128 marks that another byte
			// follows.
			val byteData = remaining and 127
			dataSink.write(byteData or 128)
			remaining = remaining ushr 7
		}
		dataSink.write(remaining)
	}


    /**
     * Lazily created process-wide instance guarded by the companion's monitor; both accessors are
     * synchronized, so only one instance is ever built.
     */
    companion object {
		@JvmField
		var instance: Dispatcher? = null

		@JvmStatic
		@Synchronized
		fun fromContext(context: Context): Dispatcher {
			// Passing the application context means an Activity passed here is never retained by
			// the singleton.
			return getInstance(context.applicationContext)
		}

		@JvmStatic
		@Synchronized
		fun getInstance(appContext: Context): Dispatcher {
			if (instance != null) return instance!!
			instance = Dispatcher(appContext)
			return instance!!
		}
    }
}
