/*
 * Stores a note with an integer id and two optional flags behind plain getter and setter pairs.
 */
package si.garleno.domain

class Notes {
    /**
     * An ordinary member function, not a constructor; calling it changes nothing.
     */
    fun Notes() {}

    private var id = 0
    private var note: String? = null
    /**
     * Both flags start null, so each has three states: unset, true or false.
     */
    private var document: Boolean? = null
    private var position: Boolean? = null

    fun get_id(): Int {
        return id
    }

    fun set_id(id: Int) {
        this.id = id
    }

    fun get_note(): String? {
        return note
    }

    fun set_note(note: String?) {
        this.note = note
    }

    fun get_document(): Boolean? {
        return document
    }

    fun set_document(document: Boolean?) {
        this.document = document
    }

    fun get_position(): Boolean? {
        return position
    }

    fun set_position(position: Boolean?) {
        this.position = position
    }
}
