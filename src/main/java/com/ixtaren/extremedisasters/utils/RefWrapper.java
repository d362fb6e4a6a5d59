package com.ixtaren.extremedisasters.utils;

/**
 * Holds a value that a called method can replace, so the caller sees the new value.
 * */
public class RefWrapper<T> {
    public T object;

    public RefWrapper(T object){
        this.object = object;
    }
}
