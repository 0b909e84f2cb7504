package model

/** A saved card of the payer, shown in the saved-card list (its fields are not kept). */
class Card : CardItem()
