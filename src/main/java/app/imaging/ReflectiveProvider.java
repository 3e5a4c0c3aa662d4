/*
 * Creates instances of a stored class with Class.newInstance, which calls its no-argument
 * constructor and passes on the checked reflection exceptions.
 */
package app.imaging;

public class ReflectiveProvider<T> implements Provider<T> {
    private Class<? extends T> type;

    public ReflectiveProvider(Class<? extends T> type) {
        this.type = type;
    }

    @Override
    public T create() throws IllegalAccessException, InstantiationException {
        return type.newInstance();
    }
}
