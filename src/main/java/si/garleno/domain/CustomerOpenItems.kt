/*
 * Holds one open item of a customer as a serializable record of strings plus one integer, each
 * read and written through a plain getter and setter pair without checks. Amounts and dates stay
 * raw strings, so any parsing, arithmetic or formatting happens in callers.
 */
package si.garleno.domain

import java.io.Serializable

class CustomerOpenItems : Serializable {
    private var Dokument: String? = null
    private var Datum: String? = null
    private var Datum_DUR: String? = null
    private var Datum_zapadlosti: String? = null
    /**
     * The only integer field starts null, but set_delay takes a non-null Int, so once set it
     * cannot return to null through the setter.
     */
    private var Zamuda: Int? = null
    private var Code: String? = null
    private var Znesek: String? = null
    private var Zamujen_dolg: String? = null
    fun get_document(): String? {
        return Dokument
    }

    fun set_document(document: String?) {
        Dokument = document
    }

    fun get_date(): String? {
        return Datum
    }

    fun set_date(date: String?) {
        Datum = date
    }

    fun get_creationDate(): String? {
        return Datum_DUR
    }

    fun set_creationDate(creationDate: String?) {
        Datum_DUR = creationDate
    }

    fun get_dueDate(): String? {
        return Datum_zapadlosti
    }

    fun set_dueDate(dueDate: String?) {
        Datum_zapadlosti = dueDate
    }

    fun get_delay(): Int? {
        return Zamuda
    }

    fun set_delay(delay: Int) {
        Zamuda = delay
    }

    fun get_code(): String? {
        return Code
    }

    fun set_code(code: String?) {
        Code = code
    }

    fun get_amount(): String? {
        return Znesek
    }

    fun set_amount(amount: String?) {
        Znesek = amount
    }

    fun get_lateDebt(): String? {
        return Zamujen_dolg
    }

    fun set_lateDebt(lateDebt: String?) {
        Zamujen_dolg = lateDebt
    }
}
