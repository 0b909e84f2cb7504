/*
 * A Throwable subclass that carries only a message string, with no cause or extra fields.
 */
package app.consent

class ConsentException(msg: String) : Throwable(msg)
