/*
 * Turns a Uri model into a DataFetcher. A ModelLoaderFactory builds a ModelLoader from
 * LoaderOptions, and the loader asks its fetcher factory for the fetcher. AssetUriLoader first
 * converts an asset Uri into a path relative to the assets, while UriLoader passes the Uri on
 * unchanged.
 */
package I

import android.content.res.AssetManager
import android.net.Uri
import C.DataFetcher

// Image-loader model-loading pieces that app.core.Dispatcher carries (loader factories, loaders).

/** Builds a model loader and releases it. */
interface ModelLoaderFactory {
    fun build(loaderOptions: LoaderOptions): ModelLoader
    fun release()
}

/** Makes a fetcher for an asset path. */
interface AssetFetcherFactory {
    fun buildFetcher(assetManager: AssetManager, assetName: String): DataFetcher
}

/** Makes a fetcher for a local content Uri. */
interface LocalUriFetcherFactory {
    fun buildFetcher(uriString: Uri): DataFetcher
}

/** The options a loader factory is built with. */
class LoaderOptions

/** Loads one kind of model: hands out the fetcher for a model. */
interface ModelLoader {
    fun fetcherFor(model: Uri): DataFetcher
}

/** Loads file:///android_asset/ Uris through the asset fetcher factory. */
class AssetUriLoader(private val assetManager: AssetManager, private val factory: AssetFetcherFactory) : ModelLoader {
    /**
     * Drops as many leading characters as the asset prefix has, so an asset Uri ending in
     * fonts/a.ttf yields fonts/a.ttf. A string shorter than the prefix throws
     * StringIndexOutOfBoundsException.
     */
    override fun fetcherFor(model: Uri): DataFetcher =
        factory.buildFetcher(assetManager, model.toString().substring("file:///android_asset/".length))
}

/** Loads content and file Uris through the local Uri fetcher factory. */
class UriLoader(private val factory: LocalUriFetcherFactory) : ModelLoader {
    override fun fetcherFor(model: Uri): DataFetcher = factory.buildFetcher(model)
}
