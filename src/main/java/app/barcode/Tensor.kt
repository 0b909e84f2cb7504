/*
 * size is the product of the dimensions: shape [2, 3] gives 6 zero floats, and an empty shape
 * gives 1.
 */
package app.barcode

/**
 * Dense float tensor of the on-device text model: row-major values of the given shape.
 */
class Tensor(shape: IntArray) {
    var shape: IntArray = shape
    var size: Int = shape.fold(1) { acc, d -> acc * d }
    var values: FloatArray = FloatArray(size)
}
