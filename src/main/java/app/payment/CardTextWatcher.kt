/*
 * Runs the payment screen's live card-entry logic, with the constructor's mode choosing the field:
 * 0 the service autocomplete, 1 the card number, 2 the CVV, and any other value the MM/YY expiry.
 * Only the expiry mode acts in onTextChanged, where it inserts or removes the slash;
 * afterTextChanged does the checks for every field. Each mode reads and writes shared state on
 * PaymentActivity (cardBrand, lastCardNumber, maxLength and the numberValid, expiryValid, cvvValid
 * and serviceSelected flags), and most paths end by calling updatePayButtonState so the button
 * follows those flags. The card-number mode also changes the CVV length limit by brand. It starts
 * threads that carry a MaxLengthUpdater, which writes maxLength back onto the activity, and later
 * keystrokes read that value to decide whether the number is complete.
 */
package app.payment

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velneto.payment.PaymentActivity
import com.velneto.payment.R
import validation.CardValidator
import java.util.regex.Pattern

// Observa os campos do cartão conforme o modo e atualiza o estado da tela
class CardTextWatcher(
    val activity: PaymentActivity,
    val mode: Int
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * If this watcher is attached to expiryField, the setText calls below fire it again. The
     * replacement arrives with start 0 and before equal to the old length, so it matches none of
     * the branches and does not loop.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (mode) {
            0, 1, 2 -> {
            }
            // Modo 3: formata a data como MM/AA enquanto se digita
            else -> {
                val length = s.toString().length
                // Typing the second digit adds the slash, so "1" followed by "2" becomes "12/",
                // with the cursor moved to the end.
                if (length == 2 && before == 0) {
                    val newText = s.toString() + "/"
                    activity.expiryField?.setText(newText)
                    activity.expiryField?.setSelection(activity.expiryField!!.text.toString().length)
                } else if (length == 3 && before == 1 && start == 2) {
                    // Deleting the slash from "12/5" leaves "125" with start 2. The text is then
                    // cut back to the month "12", which also drops the year digit.
                    activity.expiryField?.setText(
                        s.toString().substring(0, 2)
                    )
                    activity.expiryField?.setSelection(activity.expiryField!!.text.toString().length)
                } else if (length == 3 && before == 1 && !s.toString().contains("/") && start != 1) {
                    activity.expiryField?.setText(
                        s.toString().replace("/", "", false)
                    )
                    activity.expiryField?.setSelection(activity.expiryField!!.text.toString().length)
                } else if (length == 3 && before == 0) {
                    // A third character typed while no slash is present is rebuilt around one. For
                    // example, typing "5" after the slash was removed from "12" gives "12/5".
                    val newText = s.toString().substring(0, 2) + "/" + s.toString().substring(2, 3)
                    activity.expiryField?.setText(newText)
                    activity.expiryField?.setSelection(activity.expiryField!!.text.toString().length)
                }
                // Runs after every edit in this mode, whether or not a branch rewrote the text.
                activity.updatePayButtonState()
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
        when (mode) {
            // Modo 0: campo de seleção com autocompletar
            0 -> {
                // Only acts while a service is selected. When selectedService is null, no flag or
                // button state changes here.
                val selectedService = activity.selectedService
                selectedService?.let {
                    val candidates = it.serviceAliases
                    // Se o texto digitado não estiver na lista "candidates", invalida a seleção
                    if (!candidates.contains(activity.findViewById<AutoCompleteTextView>(R.id.autoCompleteTextView).text.toString())) {
                        // This only ever clears serviceSelected. Text that matches a candidate
                        // exactly leaves it as it was.
                        activity.serviceSelected = false
                        // The button is refreshed only on a mismatch, since only then does this
                        // mode change a flag.
                        activity.updatePayButtonState()
                    }
                }
            }
            // Modo 1: Número do cartão (principal)
            1 -> {
                // Clearing the number resets the CVV limit to 3 characters, the non-AMEX size.
                if (TextUtils.isEmpty(s)) {
                    // Sem conteúdo
                    activity.cvvField?.filters = arrayOf(InputFilter.LengthFilter(3))
                    // A 4-character code left over from an AMEX entry loses its last character so
                    // it fits the 3-character limit, e.g. "1234" becomes "123".
                    if (activity.cvvField?.text?.length == 4) {
                        activity.cvvField?.apply {
                            val txt = text.toString()
                            val endIndex = txt.length - 1
                            // Evitar índices negativos
                            val safeEnd = if (endIndex < 0) 0 else endIndex
                            setText(txt.substring(0, safeEnd))
                        }
                        activity.cvvField?.addTextChangedListener(
                            CardTextWatcher(activity, 2)
                        )
                    }
                } else {
                    // Remove espaços
                    val noSpaces = s.toString().replace(" ", "", false)
                    // Com pelo menos 6 dígitos, busca em segundo plano o tamanho máximo do número
                    if (noSpaces.length >= 6) {
                        // Once 6 or more digits are present, every keystroke starts a new thread.
                        // The MaxLengthUpdater passed along is what sets activity.maxLength and
                        // the number field's length filter.
                        Thread(MultiTaskRunnable(4, noSpaces, MaxLengthUpdater(this))).start()
                    }
                    // Formatação conforme a bandeira
                    if (activity.cardBrand == "AMEX") {
                        // lastCardNumber holds the previous formatted text, so spaces are inserted
                        // only when the text grew. Deleting a space does not re-add it. Inserting
                        // here runs this watcher again, but the new length matches no case. AMEX
                        // groups break after 4 and 10 digits.
                        if (activity.lastCardNumber.length < s!!.length) {
                            // Ajusta formatação amex
                            when (s.length) {
                                // cardBrand here is the value set by earlier keystrokes, because
                                // detection runs further down. When the text reaches 5, 12 or 18
                                // characters, a space goes in before the last character, so
                                // "37000" becomes "3700 0".
                                5 -> s.insert(4, " ")
                                12 -> s.insert(11, " ")
                                18 -> s.insert(17, " ")
                                22 -> s.insert(22, " ")
                            }
                        }
                        // cvvField is capped at 4 characters for AMEX and 3 otherwise. Mode 2
                        // checks against the same lengths.
                        activity.cvvField?.filters = arrayOf(InputFilter.LengthFilter(4))
                    } else {
                        // lógica default
                        if (activity.lastCardNumber.length < s!!.length) {
                            when (s.length) {
                                // Typing the fifth digit of "12345" inserts a space at index 4,
                                // giving "1234 5". The same happens at 10, 15 and 20 characters,
                                // which keeps the digits in groups of four.
                                5 -> s.insert(4, " ")
                                10 -> s.insert(9, " ")
                                15 -> s.insert(14, " ")
                                20 -> s.insert(19, " ")
                            }
                        }
                        activity.cvvField?.filters = arrayOf(InputFilter.LengthFilter(3))
                    }
                    // Saved after any spaces were inserted, so the next call compares against the
                    // formatted text.
                    activity.lastCardNumber = s.toString()

                    // Ajusta icone da bandeira
                    var drawable: Drawable? = activity.resources.getDrawable(R.drawable.card_generic)
                    // Detecta a bandeira pelo número e define cardBrand
                    if (Pattern.compile("^(5[1-5][0-9]{14}|2(22[1-9][0-9]{12}|2[3-9][0-9]{13}|[3-6][0-9]{14}|7[0-1][0-9]{13}|720[0-9]{12}))$")
                            .matcher(noSpaces).find()
                    ) {
                        // Mastercard is anchored at both ends and needs all 16 digits, so a partly
                        // typed number shows the generic icon until then. When no pattern matches,
                        // drawable stays generic but cardBrand keeps its earlier value.
                        drawable = ContextCompat.getDrawable(activity, R.drawable.card_mc)
                        activity.cardBrand = "MASTERCARD"
                    } else if (Pattern.compile("^4[0-9]{3}")
                            .matcher(noSpaces).find()
                    ) {
                        // Visa matches as soon as four digits beginning with 4 are present.
                        drawable = ContextCompat.getDrawable(activity, R.drawable.card_visa)
                        activity.cardBrand = "VISA"
                    } else if (Pattern.compile("^3[47]")
                            .matcher(noSpaces).find()
                    ) {
                        // AMEX matches on the first two digits, 34 or 37. Its spacing and
                        // 4-character CVV limit therefore apply from the next keystroke on.
                        drawable = ContextCompat.getDrawable(activity, R.drawable.card_amex)
                        activity.cardBrand = "AMEX"
                    } else if (Pattern.compile("^3(?:0[0-5]|[68][0-9])[0-9]{11}")
                            .matcher(noSpaces).find()
                    ) {
                        // Diners needs at least 14 digits (3, two more, then 11) but is not
                        // anchored at the end.
                        drawable = ContextCompat.getDrawable(activity, R.drawable.card_diners)
                        activity.cardBrand = "DINERS"
                    } else if (Pattern.compile("^(?:6011|65[0-9]{2}|64[4-9])")
                            .matcher(noSpaces).find()
                    ) {
                        // Discover matches on a prefix alone: 6011, 65 followed by two digits, or
                        // 644 to 649.
                        drawable = ContextCompat.getDrawable(activity, R.drawable.card_discover)
                        activity.cardBrand = "DISCOVER"
                    } else if (Pattern.compile("^(5018|5020|5038|6304|6762|6759|6761|6763)[0-9]{8,15}$")
                            .matcher(noSpaces).find()
                    ) {
                        // Maestro is tried last and is anchored at both ends, so it needs 12 to 19
                        // digits in total.
                        drawable = ContextCompat.getDrawable(activity, R.drawable.card_maestro)
                        activity.cardBrand = "MAESTRO"
                    }

                    val numberField = activity.cardNumberField
                    // Validation runs only when the formatted text reaches activity.maxLength,
                    // e.g. 19 characters for a 16-digit number with three spaces. Any shorter text
                    // leaves numberValid false.
                    if (numberField != null && numberField.text.length == activity.maxLength) {
                        // Valida se o cartão é válido
                        if (CardValidator.isValidCardNumber(
                                numberField.text.toString().replace(" ", "", false)
                            )
                        ) {
                            // Se for válido, atualiza estado e ícones
                            activity.numberValid = true
                            val colorGreen = ContextCompat.getColor(activity, R.color.primary_text)
                            activity.cardNumberField?.setTextColor(colorGreen)
                            // On a valid number, focus moves to expiryField.
                            activity.expiryField?.requestFocus()
                            activity.cardNumberField?.isActivated = false
                            // With the number accepted, the error text switches to the expiry
                            // message while the expiry is still invalid. The whole error layout is
                            // hidden only when both fields are valid.
                            if (!activity.expiryValid) {
                                val errorText = activity.findViewById<TextView>(R.id.error_text)
                                errorText.text = activity.getString(R.string.access_error_expiry)
                            } else {
                                val errorContainer = activity.findViewById<LinearLayout>(R.id.error_layout)
                                errorContainer.visibility = View.GONE
                            }
                        } else {
                            activity.numberValid = false
                        }
                    } else {
                        activity.numberValid = false
                    }
                    // Define ícone do cartão
                    activity.cardLogo?.setImageDrawable(drawable)

                    // Atualiza a UI do botão
                    activity.updatePayButtonState()
                }
            }
            // Modo 2: CVV
            2 -> {
                // Se cartão for AMEX e tamanho >= 3 => ok pra liberar
                if (activity.cardBrand == "AMEX") {
                    // Throws if cvvField is null.
                    val length = activity.cvvField?.length()!!
                    // For AMEX, any length of 3 or more passes, and the filter set in the
                    // card-number mode caps it at 4. The early return skips the non-AMEX check
                    // below.
                    if (length >= 3) {
                        activity.cvvValid = true
                        activity.cvvField?.setTextColor(
                            activity.resources.getColor(R.color.primary_text)
                        )
                        activity.updatePayButtonState()
                        return
                    }
                }
                // Se não for AMEX e tamanho 3 => ok
                val length = activity.cvvField?.text?.length ?: 0
                // Also reached by AMEX codes shorter than 3, which fail here because of the brand
                // test. Non-AMEX codes need exactly 3 characters.
                if (activity.cardBrand != "AMEX" && length == 3) {
                    activity.cvvValid = true
                    activity.cvvField?.setTextColor(
                        activity.resources.getColor(R.color.primary_text)
                    )
                    // fecha teclado
                    val field = activity.cvvField
                    val currentFocus = activity.currentFocus
                    if (field != null) {
                        // The keyboard is hidden through the window token of whichever view
                        // currentFocus returns, not through cvvField.
                        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        manager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                    }
                } else {
                    // Any other length, including an empty field, marks the CVV invalid and
                    // colours it red.
                    activity.cvvValid = false
                    activity.cvvField?.setTextColor(
                        activity.resources.getColor(R.color.red_error)
                    )
                }
                activity.updatePayButtonState()
            }
            else -> {
                // Modo 3 => validação de data (MM/YY)
                val pattern = Pattern.compile("(([0-1][0-9])/([1-9][0-9]))$")
                // The pattern needs a month from 00 to 19 and a year from 10 to 99 at the end of
                // the text. "05/27" matches, while "05/07" does not; months such as 13 pass the
                // pattern and are left to CardValidator.isValidExpiry.
                val matcher = pattern.matcher(s!!)
                if (matcher.find()) {
                    // Se a data for válida
                    if (CardValidator.isValidExpiry(s.toString())) {
                        activity.expiryValid = true
                        activity.expiryField?.setTextColor(
                            activity.resources.getColor(R.color.primary_text)
                        )
                        // On a valid date, focus moves to cvvField.
                        activity.cvvField?.requestFocus()
                        activity.expiryField?.isActivated = false
                        // se numberValid também ok, escondemos a msg de erro
                        if (!activity.numberValid) {
                            // Mirrors the card-number mode: the error text switches to the
                            // card-number message if the number is not yet valid, otherwise the
                            // error layout is hidden.
                            val errorText = activity.findViewById<TextView>(R.id.error_text)
                            errorText.text = activity.getString(R.string.access_error_card_number)
                        } else {
                            val errorContainer = activity.findViewById<LinearLayout>(R.id.error_layout)
                            errorContainer.visibility = View.GONE
                        }
                    } else {
                        // data inválida
                        activity.expiryValid = false
                        activity.expiryField?.setTextColor(
                            activity.resources.getColor(R.color.red_error)
                        )
                    }
                } else {
                    // regex não deu match
                    activity.expiryValid = false
                    activity.expiryField?.setTextColor(
                        activity.resources.getColor(R.color.red_error)
                    )
                }
                activity.updatePayButtonState()
            }
        }
    }
}
