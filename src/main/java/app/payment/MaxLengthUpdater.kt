package app.payment

import android.text.InputFilter
import ranges.RangeEntry

import java.util.ArrayList

// Ajusta o tamanho máximo do campo de número do cartão
class MaxLengthUpdater(val watcher: CardTextWatcher) {
    fun applyDefaultLength() {
        // 23 fits 19 digits plus 4 separating spaces.
        watcher.activity.maxLength = 23
        watcher.activity.cardNumberField?.filters = arrayOf(
            InputFilter.LengthFilter(watcher.activity.maxLength)
        )
    }

    /**
     * Only the first entry is used, and a null panLength on it throws. An empty list keeps 23.
     */
    fun updateMaxLength(ranges: ArrayList<RangeEntry>) {
        var maxLength = 23
        if (ranges.isNotEmpty()) {
            // Conta os grupos de 4 dígitos para somar os espaços ao tamanho
            val groups: ArrayList<Int> = ArrayList()
            var digits = 0
            // Counts groups of four, rounded up: panLength 16 gives 4 groups and a maxLength of
            // 19; panLength 19 gives 5 groups and 23.
            while (digits < ranges[0].panLength!!.toInt()) {
                groups.add(1)
                digits += 4
            }
            // Ajusta o tamanho
            ranges[0].panLength?.let {
                maxLength = it.toInt() + groups.size - 1
            }
        }
        watcher.activity.maxLength = maxLength
        watcher.activity.cardNumberField?.filters = arrayOf(
            InputFilter.LengthFilter(maxLength)
        )
    }
}
