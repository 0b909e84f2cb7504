package model

import java.io.Serializable

/** A card of the saved-card list, or the new card being entered. */
open class CardItem : Serializable
