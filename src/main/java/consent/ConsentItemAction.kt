/*
 * One instance is built per kind and applied to each id. It edits the manager's bit vectors in
 * place, so anything reading that manager sees the change.
 */
package consent

/**
 * One change applied to each listed id: kind 2 withdraws a purpose's consent, 3 records an
 * objection to a purpose, and any other kind withdraws a vendor's legitimate interest.
 */
class ConsentItemAction(private val manager: ConsentManager, private val kind: Int) : (Int) -> Unit {
    override fun invoke(id: Int) = when (kind) {
        2 -> manager.purposeConsents.unset(id)
        3 -> manager.purposeObjections.set(id)
        else -> manager.vendorInterests.unset(id)
    }
}
