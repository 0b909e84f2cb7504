package model

import java.io.Serializable

/** A product of the payment (its fields are not kept). */
class Product : Serializable
