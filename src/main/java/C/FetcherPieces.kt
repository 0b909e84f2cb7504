/*
 * Opens the bytes of one image model as a stream: a content Uri goes through the ContentResolver
 * and an asset path through the AssetManager. The caller owns the returned stream and must close
 * it, and a missing asset makes AssetManager.open throw IOException. DataRewinder lets a holder be
 * read a second time and then freed.
 */
package C

import android.content.ContentResolver
import android.content.res.AssetManager
import android.net.Uri
import java.io.InputStream

// Image-loader data pieces that app.core.Dispatcher carries (fetchers and the buffer rewinder).

/** Opens the data of one model. */
interface DataFetcher {
    fun open(): InputStream?
}

/** Rewinds a data holder for a second read, and releases it. */
interface DataRewinder {
    fun rewindAndGet(): Any
    fun release()
}

/** Reads a local content Uri through the content resolver. */
class LocalUriFetcher(private val resolver: ContentResolver, private val uri: Uri, val kind: Int) : DataFetcher {
    override fun open(): InputStream? = resolver.openInputStream(uri)
}

/** Reads an asset path. */
class AssetPathFetcher(private val assets: AssetManager, private val path: String, val kind: Int) : DataFetcher {
    override fun open(): InputStream? = assets.open(path)
}
