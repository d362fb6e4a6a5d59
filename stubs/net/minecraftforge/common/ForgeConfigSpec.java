// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec (Forge is not served here): a config's sections and
// values with their defaults, comments and validators, kept in a TOML file through the night-config library. A file is
// written with the defaults when missing; a wrong value is corrected as Forge does (a number out of its range to the
// nearest bound, anything else the spec refuses to the default) and the file is then rewritten.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.logging.LogUtils;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * Host: reads the file (missing: every default), corrects what the spec refuses, drops unknown entries and
     * rewrites the file, with all comments, when anything had to change. The values then answer get().
     */
    public void load(Path file) throws IOException {
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                read = TomlFormat.instance().createParser().parse(reader);
            }
        }
        boolean rewrite = read == null || countValues(read) != values.size();
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            Object raw = read == null ? null : read.get(value.path);
            Object fixed = raw == null ? value.defaultValue : value.correct(raw);
            if (raw != null && fixed != raw) {
                LogUtils.getLogger().warn("Incorrect key {} was corrected from {} to {}", String.join(".", value.path), raw, fixed);
            }
            rewrite |= fixed != raw;
            out.set(value.path, fixed);
            if (value.comment != null) out.setComment(value.path, value.comment);
        }
        sectionComments.forEach(out::setComment);
        if (rewrite) {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                TomlFormat.instance().createWriter().write(out, writer);
            }
        }
        config = out;
    }

    private static int countValues(UnmodifiableConfig config) {
        int count = 0;
        for (Object value : config.valueMap().values()) {
            count += value instanceof UnmodifiableConfig sub ? countValues(sub) : 1;
        }
        return count;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        /** The comment goes to the next value defined, or to the next section pushed. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(split(path));
            if (comment != null) sectionComments.put(List.copyOf(currentPath), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> path(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue, comment));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, defaultValue, o -> o != null && defaultValue.getClass().isAssignableFrom(o.getClass()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path(path), defaultValue, comment, raw -> validator.test(raw) ? raw : defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, withRange(min, max, Integer.MIN_VALUE, Integer.MAX_VALUE),
                    raw -> raw instanceof Integer i ? clamp(i, min, max) : defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, withRange(min, max, -Double.MAX_VALUE, Double.MAX_VALUE),
                    raw -> raw instanceof Double d ? clamp(d, min, max)
                            : raw instanceof Number n ? clamp(n.doubleValue(), min, max) : defaultValue));
        }

        /** Forge's range correction: the nearest bound; an in-range value is kept as it is. */
        private static <N extends Comparable<N>> N clamp(N value, N min, N max) {
            return value.compareTo(min) < 0 ? min : value.compareTo(max) > 0 ? max : value;
        }

        private String withRange(Number min, Number max, Number lowest, Number highest) {
            String range = min.equals(lowest) ? "< " + max : max.equals(highest) ? "> " + min : min + " ~ " + max;
            return (comment == null ? "" : comment + "\n") + "Range: " + range;
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, defaultValue, elementValidator, true);
        }

        /** Entries the element validator refuses are dropped; a list left empty takes the default unless empty is allowed. */
        private <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator, boolean allowEmpty) {
            return add(new ConfigValue<>(path(path), defaultValue, comment, raw -> {
                if (!(raw instanceof List<?> list)) return defaultValue;
                List<Object> kept = new ArrayList<>(list);
                kept.removeIf(elementValidator.negate());
                if (kept.isEmpty() && !allowEmpty) return defaultValue;
                return kept.size() == list.size() ? raw : kept;
            }));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
            for (ConfigValue<?> value : values) value.spec = spec;
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        private final Function<Object, Object> corrector;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, Object> corrector) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.corrector = corrector;
        }

        /** The value itself when the spec takes it, otherwise its correction. */
        Object correct(Object raw) {
            return corrector.apply(raw);
        }

        @Override
        public T get() {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return convert(spec.config.get(path));
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean ? raw : defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, Function<Object, Object> corrector) {
            super(path, defaultValue, comment, corrector);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, String comment, Function<Object, Object> corrector) {
            super(path, defaultValue, comment, corrector);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
