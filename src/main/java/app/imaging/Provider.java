/*
 * Declares a factory whose create call can fail with reflection's instantiation exceptions.
 */
package app.imaging;

public interface Provider<T> {
    T create() throws IllegalAccessException, InstantiationException;
}
