// Stand-in for com.inmobi.cmp.model.ChoiceError (InMobi Choice CMP, not served here): the errors
// the app reports through ChoiceCmpCallback.onCmpError.
package com.inmobi.cmp.model

enum class ChoiceError(val message: String) {
    NO_CONNECTION("No internet connection"),
    INVALID_URL("The URL could not be opened"),
    ERROR_WHILE_SAVING_CONSENT("Error while saving consent"),
    UNEXPECTED_ERROR_OCCURRED("An unexpected error occurred"),
}
