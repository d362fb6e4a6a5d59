package com.ixtaren.extremedisasters.utils;

/**
 * Two values kept together, e.g. a tick count and what happens at it.
 * */
public class Pair<L, R> {
    public final L left;
    public final R right;

    public Pair(L left, R right){
        this.left = left;
        this.right = right;
    }
}
