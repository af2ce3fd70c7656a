/*
 * Stand-in for the maker's toolkit class com.anchorfree.toolkit.clz.ClassSpec, which no registry
 * serves: it keeps a class and the arguments that it is given.
 */
package com.anchorfree.toolkit.clz;

public class ClassSpec<T> {
    private final Class<T> clazz;
    private final Object[] args;

    private ClassSpec(Class<T> clazz, Object[] args) {
        this.clazz = clazz;
        this.args = args;
    }

    public static <T> ClassSpec<T> createClassSpec(Class<T> clazz, Object... args) {
        return new ClassSpec<>(clazz, args);
    }

    public Class<T> getClazz() {
        return clazz;
    }

    public Object[] getArgs() {
        return args;
    }
}
