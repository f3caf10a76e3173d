package com.android.internal.util;

/** Host part: removed from the framework after API 25 but still used by Fresco 1.9.0. */
public interface Predicate<T> {
    boolean apply(T t);
}
