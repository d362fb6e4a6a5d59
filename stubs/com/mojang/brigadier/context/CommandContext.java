// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext (Brigadier is not served here): the source
// and the parsed arguments a command runs with.
package com.mojang.brigadier.context;

import java.lang.invoke.MethodType;
import java.util.Map;

import com.mojang.brigadier.Command;

/**
 * Unlike Brigadier's, no nodes, range, input, child or parent context is kept, so getChild,
 * getLastChild and copyFor are absent.
 */
public class CommandContext<S> {
    private final S source;
    private final Map<String, ParsedArgument<?>> arguments;
    private final Command<S> command;

    public CommandContext(S source, Map<String, ParsedArgument<?>> arguments, Command<S> command) {
        this.source = source;
        this.arguments = arguments;
        this.command = command;
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return command;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<?> argument = arguments.get(name);
        if (argument == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object result = argument.getResult();
        if (!MethodType.methodType(clazz).wrap().returnType().isInstance(result)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName() + ", not " + clazz);
        }
        return (V) result;
    }
}
