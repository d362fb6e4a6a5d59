// Stand-in for Brigadier's com.mojang.brigadier.context.ParsedArgument (Brigadier is not served here): an argument's
// value and where it stood in the line.
package com.mojang.brigadier.context;

public record ParsedArgument<T>(int start, int end, T result) {
    public T getResult() {
        return result;
    }
}
