package I

import android.content.res.AssetManager
import android.net.Uri
import C.e

// Image-loader model-loading pieces that app.core.Dispatcher carries (loader factories, loaders).

/** Builds a model loader and releases it. */
interface r_2 {
    fun k(loaderOptions: z_2): q_2
    fun b()
}

/** Makes a fetcher for an asset path. */
interface a_2 {
    fun g(assetManager: AssetManager, assetName: String): e
}

/** Makes a fetcher for a local content Uri. */
interface F_2 {
    fun c(uriString: Uri): e
}

/** The options a loader factory is built with. */
class z_2

/** Loads one kind of model: hands out the fetcher for a model. */
interface q_2 {
    fun fetcherFor(model: Uri): e
}

/** Loads file:///android_asset/ Uris through the asset fetcher factory. */
class b_2(private val assetManager: AssetManager, private val factory: a_2) : q_2 {
    override fun fetcherFor(model: Uri): e =
        factory.g(assetManager, model.toString().substring("file:///android_asset/".length))
}

/** Loads content and file Uris through the local Uri fetcher factory. */
class G_2(private val factory: F_2) : q_2 {
    override fun fetcherFor(model: Uri): e = factory.c(model)
}
