/*
 * Every argument is ignored: classify returns null for any task, vectors and texts, so callers
 * must handle null.
 */
package app.barcode

/**
 * The on-device text classifier that AppUtils.isSupportedText asks for a text's label, through the
 * tensor operators beside it. No classification model ships with the app, so there is nothing to
 * predict with: classify answers null, which its caller reads as "none".
 */
object TextClassifierNative {
    @JvmStatic
    fun classify(task: Int, dense: Array<FloatArray>, texts: Array<String>): Array<String>? = null
}
