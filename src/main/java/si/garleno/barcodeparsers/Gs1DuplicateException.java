/*
 * A checked throwable that carries only a message; it extends Throwable directly, not Exception.
 */
package si.garleno.barcodeparsers;

class Gs1DuplicateException extends Throwable {

    Gs1DuplicateException(String message)
    {
        super(message);
    }
}
