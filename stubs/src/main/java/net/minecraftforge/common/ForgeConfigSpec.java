// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec (not the real class): values with defaults, kept in memory (no file is written).
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraftforge.fml.config.IConfigSpec;

/**
 * get() falls back to the default until set() is called, where Forge throws if the config has not
 * been loaded. Translation keys and world-restart flags are dropped, and getValues() is a flat map
 * keyed by dotted path rather than a nested config. save() and clearCache() do nothing. Popping
 * more levels than were pushed fails with an index error, not Forge's IllegalArgumentException.
 */
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final Map<String, ConfigValue<?>> values;
    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) { this.values = Collections.unmodifiableMap(values); }
    /** Every value by its dotted path, in definition order. */
    public Map<String, ConfigValue<?>> getValues() { return values; }
    public void save() {}

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String comment;
        public Builder comment(String... lines) { comment = String.join("\n", lines); return this; }
        public Builder translation(String key) { return this; }
        public Builder worldRestart() { return this; }
        public Builder push(String name) { path.add(name); return this; }
        public Builder push(List<String> names) { path.addAll(names); return this; }
        public Builder pop() { return pop(1); }
        public Builder pop(int count) { for (int i = 0; i < count; i++) path.remove(path.size() - 1); return this; }
        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> full = new ArrayList<>(path); full.add(name);
            value.path = List.copyOf(full); value.comment = comment; comment = null;
            values.put(String.join(".", full), value); return value;
        }
        public <T> ConfigValue<T> define(String name, T defaultValue) { return add(name, new ConfigValue<>(() -> defaultValue, v -> v != null && defaultValue.getClass().isInstance(v))); }
        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) { return add(name, new ConfigValue<>(() -> defaultValue, validator)); }
        public BooleanValue define(String name, boolean defaultValue) { return add(name, new BooleanValue(() -> defaultValue)); }
        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return add(name, new IntValue(() -> defaultValue, v -> v instanceof Integer i && i >= min && i <= max)); }
        public LongValue defineInRange(String name, long defaultValue, long min, long max) { return add(name, new LongValue(() -> defaultValue, v -> v instanceof Long i && i >= min && i <= max)); }
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) { return add(name, new DoubleValue(() -> defaultValue, v -> v instanceof Double d && d >= min && d <= max)); }
        public <T> ConfigValue<T> defineInList(String name, T defaultValue, Collection<? extends T> acceptable) { return add(name, new ConfigValue<>(() -> defaultValue, acceptable::contains)); }
        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) { return add(name, new ConfigValue<>(() -> defaultValue, v -> v instanceof List<?> l && l.stream().allMatch(elementValidator))); }
        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) { return add(name, new EnumValue<>(() -> defaultValue)); }
        public ForgeConfigSpec build() { return new ForgeConfigSpec(new LinkedHashMap<>(values)); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Supplier<T> defaultSupplier; private final Predicate<Object> validator;
        List<String> path; String comment; private T value; private boolean set;
        ConfigValue(Supplier<T> defaultSupplier, Predicate<Object> validator) { this.defaultSupplier = defaultSupplier; this.validator = validator; }
        public List<String> getPath() { return path; }
        public String getComment() { return comment; }
        @Override public T get() { return set ? value : defaultSupplier.get(); }
        public T getDefault() { return defaultSupplier.get(); }
        /** Stored as given, as Forge does (its validator only corrects a file when it is read, and no file is read here). */
        public void set(T v) { value = v; set = true; }
        public boolean test(Object v) { return validator.test(v); }
        public void clearCache() {}
        public void save() {}
    }
    public static class BooleanValue extends ConfigValue<Boolean> { BooleanValue(Supplier<Boolean> d) { super(d, v -> v instanceof Boolean); } }
    public static class IntValue extends ConfigValue<Integer> { IntValue(Supplier<Integer> d, Predicate<Object> p) { super(d, p); } }
    public static class LongValue extends ConfigValue<Long> { LongValue(Supplier<Long> d, Predicate<Object> p) { super(d, p); } }
    public static class DoubleValue extends ConfigValue<Double> { DoubleValue(Supplier<Double> d, Predicate<Object> p) { super(d, p); } }
    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> { EnumValue(Supplier<T> d) { super(d, v -> v != null && d.get().getDeclaringClass().isInstance(v)); } }
}
