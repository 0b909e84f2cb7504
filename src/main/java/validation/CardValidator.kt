/*
 * Both checks read nothing but their input and the current date, and reject malformed input by
 * returning false rather than throwing.
 */
package validation

import java.util.Calendar

/** Card number (Luhn) and expiry ("MM/YY", not past) checks of the card form. */
object CardValidator {

    @JvmStatic
    fun isValidCardNumber(digits: String): Boolean {
        // Only bare digits pass, so spaces or dashes must be removed first.
        if (digits.length < 12 || digits.length > 19 || !digits.all { it.isDigit() }) return false
        var sum = 0
        var double = false
        // From the right, every second digit is doubled: for "4111111111111111" the doubled digits
        // give 8+14, the rest 8, sum 30, valid.
        for (i in digits.length - 1 downTo 0) {
            var d = digits[i] - '0'
            if (double) {
                d *= 2
                if (d > 9) d -= 9
            }
            sum += d
            double = !double
        }
        return sum % 10 == 0
    }

    @JvmStatic
    fun isValidExpiry(expiry: String): Boolean {
        val parts = expiry.split("/")
        if (parts.size != 2) return false
        val month = parts[0].toIntOrNull() ?: return false
        val year = parts[1].toIntOrNull() ?: return false
        if (month !in 1..12) return false
        val now = Calendar.getInstance()
        val fullYear = 2000 + year
        val thisYear = now.get(Calendar.YEAR)
        // A card expiring this month is still valid; Calendar.MONTH counts from 0, hence the +1.
        return fullYear > thisYear || (fullYear == thisYear && month >= now.get(Calendar.MONTH) + 1)
    }
}
