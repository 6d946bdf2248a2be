// Stand-in for OneConfig's property: one option of a config tree, backed by its field. Setting it
// writes the field, saves the config and calls the callbacks in order.
package org.polyfrost.oneconfig.api.config.v1;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Property<T> {
    private final Config owner;
    private final Field field;
    private final List<Predicate<T>> callbacks = new ArrayList<>();

    Property(Config owner, Field field) {
        this.owner = owner;
        this.field = field;
    }

    @SuppressWarnings("unchecked")
    public static <T> Property<T> recast(Property<?> property) {
        return (Property<T>) property;
    }

    public void addCallback(Predicate<T> callback) {
        callbacks.add(callback);
    }

    @SuppressWarnings("unchecked")
    public T get() {
        try {
            return (T) field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void set(T value) {
        try {
            field.set(owner, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        owner.save();
        for (Predicate<T> callback : callbacks) callback.test(value);
    }

    public String getName() {
        return field.getName();
    }
}
