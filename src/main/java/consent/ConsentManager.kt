/*
 * Holds five bit vectors sized from the listed ids. acceptAll sets every listed consent and
 * interest bit and clears the objections.
 */
package consent

import com.inmobi.cmp.core.model.Vector

/**
 * The TCF consent choices: per vendor and per purpose, consent and legitimate interest, and the
 * purposes objected to. vendorEntries and purposeEntries are the ids the screen lists.
 */
class ConsentManager(val vendorEntries: List<Int> = emptyList(), val purposeEntries: List<Int> = (1..11).toList()) {
    val vendorConsents = Vector()
    val vendorInterests = Vector()
    val purposeConsents = Vector()
    val purposeInterests = Vector()
    val purposeObjections = Vector()

    init {
        // Each vector is as long as the highest id it lists. For example, purposes 1..11 give 11
        // bits, and an empty list gives 0.
        listOf(vendorConsents, vendorInterests).forEach { it.bitLength = vendorEntries.maxOrNull() ?: 0 }
        listOf(purposeConsents, purposeInterests, purposeObjections).forEach { it.bitLength = purposeEntries.maxOrNull() ?: 0 }
    }

    fun acceptAll() {
        vendorEntries.forEach { vendorConsents.set(it); vendorInterests.set(it) }
        // Accepting also clears each purpose's objection, so afterwards no listed purpose is both
        // consented and objected to.
        purposeEntries.forEach { purposeConsents.set(it); purposeInterests.set(it); purposeObjections.unset(it) }
    }
}
