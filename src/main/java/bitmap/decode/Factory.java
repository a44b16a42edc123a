package bitmap.decode;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;

/**
 * A generic class for creating new instances of a given type.
 *
 * @param <T> The type this factory will create.
 */
public interface Factory<T> {
    /**
     * Implementations may throw these reflective exceptions directly instead of wrapping them.
     */
    @NonNull
    T create() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
