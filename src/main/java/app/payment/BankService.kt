/*
 * All fields start empty rather than null and are filled after construction.
 */
package app.payment

/** One MyBank service: its id, country and the labels shown in the bank picker. */
class BankService {
    var serviceId: String = ""
    var country: String = ""
    var serviceAliases: ArrayList<String> = ArrayList()
}
