// Stand-in for Brigadier's com.mojang.brigadier.arguments.ArgumentType (Brigadier is not served here): reads one
// argument's value from the command line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
