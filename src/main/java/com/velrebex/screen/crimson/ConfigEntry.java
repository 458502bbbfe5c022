/*
 * Describes one row of a settings screen as an object with final fields, built through a nested
 * builder. Each static factory picks a Kind, sets id, name and description, and fills only the
 * getter, setter and default fields for that kind. It then returns the builder, so callers can
 * still add a group or a reset hook before build(); section is the exception and builds at once.
 * Fields for other kinds stay null or at the builder's defaults. resetToDefault writes the stored
 * defaults back through the setters, unless a custom reset hook replaces that logic.
 */
package com.velrebex.screen.crimson;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * Holds the fields of every kind at once, so code reading an entry must check kind first; the
 * fields of the other kinds are null, zero or an empty array.
 */
@SuppressWarnings("unused")
public final class ConfigEntry {

    /**
     * Chooses which field group is filled and which branch resetToDefault takes; SECTION and
     * ACTION carry no value, so resetting them does nothing.
     */
    public enum Kind {
        SECTION, TOGGLE, SLIDER, CYCLE, COLOR, STRING, WARNING_LINE, STRING_LIST, ACTION
    }

    public final Kind kind;
    public final String id;
    public final Component name;
    public final Component description;
    /**
     * Empty string unless group() was called on the builder.
     */
    public final String groupId;

    public final BooleanSupplier boolGet;
    public final Consumer<Boolean> boolSet;
    /**
     * Boxed so that null can mean "no default"; it is null on every entry that is not a TOGGLE,
     * and reset checks for that.
     */
    public final Boolean defaultBool;

    public final DoubleSupplier doubleGet;
    public final DoubleConsumer doubleSet;
    /**
     * When slider() was never called, min, max and step keep the builder's starting values of 0.0,
     * 1.0 and 0.1.
     */
    public final double min;
    public final double max;
    public final double step;
    /**
     * Boxed for the same reason as defaultBool: null on non-slider entries.
     */
    public final Double defaultDouble;
    public final DoubleFunction<Component> format;

    public final Supplier<Integer> cycleIndexGet;
    public final Consumer<Integer> cycleIndexSet;
    /**
     * Holds the very array the caller passed, so later writes to that array show through here; the
     * builder starts it as an empty array.
     */
    public final Component[] cycleLabels;
    /**
     * Primitive, so it is 0 whenever cycle() was not called.
     */
    public final int defaultCycleIndex;

    public final IntSupplier colorGet;
    public final IntConsumer colorSet;
    public final Integer defaultColor;

    public final Supplier<String> stringGet;
    public final Consumer<String> stringSet;
    public final String defaultString;

    public final Supplier<String> warningTextGet;
    public final Consumer<String> warningTextSet;
    public final IntSupplier warningColorGet;
    public final IntConsumer warningColorSet;
    public final String defaultWarningText;
    public final Integer defaultWarningColor;

    /**
     * No stored default exists for lists; resetting a STRING_LIST always clears it instead.
     */
    public final Supplier<List<String>> listGet;
    public final Consumer<List<String>> listSet;

    public final Runnable action;
    public final Component actionLabel;

    /**
     * When set, it replaces the whole kind-based reset in resetToDefault.
     */
    public final Runnable onReset;

    /**
     * Reached only from Builder.build; copies every builder field one to one.
     */
    private ConfigEntry(Builder b) {
        this.kind = b.kind;
        this.id = b.id;
        this.name = b.name;
        this.description = b.description;
        this.groupId = b.groupId;

        this.boolGet = b.boolGet;
        this.boolSet = b.boolSet;
        this.defaultBool = b.defaultBool;

        this.doubleGet = b.doubleGet;
        this.doubleSet = b.doubleSet;
        this.min = b.min;
        this.max = b.max;
        this.step = b.step;
        this.defaultDouble = b.defaultDouble;
        this.format = b.format;

        this.cycleIndexGet = b.cycleIndexGet;
        this.cycleIndexSet = b.cycleIndexSet;
        this.cycleLabels = b.cycleLabels;
        this.defaultCycleIndex = b.defaultCycleIndex;

        this.colorGet = b.colorGet;
        this.colorSet = b.colorSet;
        this.defaultColor = b.defaultColor;

        this.stringGet = b.stringGet;
        this.stringSet = b.stringSet;
        this.defaultString = b.defaultString;

        this.warningTextGet = b.warningTextGet;
        this.warningTextSet = b.warningTextSet;
        this.warningColorGet = b.warningColorGet;
        this.warningColorSet = b.warningColorSet;
        this.defaultWarningText = b.defaultWarningText;
        this.defaultWarningColor = b.defaultWarningColor;

        this.listGet = b.listGet;
        this.listSet = b.listSet;

        this.action = b.action;
        this.actionLabel = b.actionLabel;

        this.onReset = b.onReset;
    }

    /**
     * Each branch checks both the default and the setter for null, so an entry missing either one
     * is left unchanged instead of throwing. For example, a toggle built with def = true calls
     * boolSet.accept(Boolean.TRUE).
     */
    public void resetToDefault() {
        if (onReset != null) {
            onReset.run();
            return;
        }
        switch (kind) {
            case TOGGLE -> {
                if (defaultBool != null && boolSet != null) boolSet.accept(defaultBool);
            }
            case SLIDER -> {
                if (defaultDouble != null && doubleSet != null) doubleSet.accept(defaultDouble);
            }
            case CYCLE -> {
                if (cycleIndexSet != null) cycleIndexSet.accept(defaultCycleIndex);
            }
            case COLOR -> {
                if (defaultColor != null && colorSet != null) colorSet.accept(defaultColor);
            }
            case STRING -> {
                if (defaultString != null && stringSet != null) stringSet.accept(defaultString);
            }
            case WARNING_LINE -> {
                // Text and color are reset independently, so one can be restored while the other
                // is skipped because its default or setter is null.
                if (defaultWarningText != null && warningTextSet != null) warningTextSet.accept(defaultWarningText);
                if (defaultWarningColor != null && warningColorSet != null) warningColorSet.accept(defaultWarningColor);
            }
            case STRING_LIST -> {
                // List.of() is immutable, so a setter that keeps this list and later adds to it
                // gets an UnsupportedOperationException.
                if (listSet != null) listSet.accept(List.of());
            }
            // SECTION and ACTION land here, as they hold no value to restore.
            default -> {
            }
        }
    }

    /**
     * Unlike the other factories, this one returns a finished entry, because a section has no
     * fields to add.
     */
    public static ConfigEntry section(String id, Component name) {
        return new Builder(Kind.SECTION, id, name).build();
    }

    /**
     * The primitive def is boxed into defaultBool, so a toggle made here always has a non-null
     * default.
     */
    public static Builder toggle(String id, Component name, Component desc, BooleanSupplier get, Consumer<Boolean> set, boolean def) {
        return new Builder(Kind.TOGGLE, id, name).desc(desc).bool(get, set, def);
    }

    /**
     * min, max, step and def are stored as given, without checking their order or range.
     */
    public static Builder slider(String id, Component name, Component desc, DoubleSupplier get, DoubleConsumer set,
                                 double min, double max, double step, double def, DoubleFunction<Component> format) {
        return new Builder(Kind.SLIDER, id, name).desc(desc).slider(get, set, min, max, step, def, format);
    }

    /**
     * defIndex is not compared with labels.length, so it can lie outside the labels array.
     */
    public static Builder cycle(String id, Component name, Component desc, Supplier<Integer> get, Consumer<Integer> set, Component[] labels, int defIndex) {
        return new Builder(Kind.CYCLE, id, name).desc(desc).cycle(get, set, labels, defIndex);
    }

    public static Builder color(String id, Component name, Component desc, IntSupplier get, IntConsumer set, int def) {
        return new Builder(Kind.COLOR, id, name).desc(desc).color(get, set, def);
    }

    public static Builder string(String id, Component name, Component desc, Supplier<String> get, Consumer<String> set, String def) {
        return new Builder(Kind.STRING, id, name).desc(desc).string(get, set, def);
    }

    public static Builder warningLine(String id, Component name, Component desc,
                                      Supplier<String> textGet, Consumer<String> textSet,
                                      IntSupplier colorGet, IntConsumer colorSet,
                                      String defText, int defColor) {
        return new Builder(Kind.WARNING_LINE, id, name).desc(desc).warning(textGet, textSet, colorGet, colorSet, defText, defColor);
    }

    public static Builder stringList(String id, Component name, Component desc,
                                     Supplier<List<String>> get, Consumer<List<String>> set) {
        return new Builder(Kind.STRING_LIST, id, name).desc(desc).list(get, set);
    }

    /**
     * The button label comes before the runnable here, matching Builder.action; reset leaves
     * actions untouched.
     */
    public static Builder action(String id, Component name, Component desc, Component button, Runnable run) {
        return new Builder(Kind.ACTION, id, name).desc(desc).action(button, run);
    }

    public static final class Builder {
        private final Kind kind;
        private final String id;
        private final Component name;
        /**
         * Starts as an empty component, so description is never null unless desc(null) is called.
         */
        private Component description = Component.empty();
        private String groupId = "";

        private BooleanSupplier boolGet;
        private Consumer<Boolean> boolSet;
        private Boolean defaultBool;

        private DoubleSupplier doubleGet;
        private DoubleConsumer doubleSet;
        private double min;
        private double max = 1.0;
        private double step = 0.1;
        private Double defaultDouble;
        private DoubleFunction<Component> format;

        private Supplier<Integer> cycleIndexGet;
        private Consumer<Integer> cycleIndexSet;
        /**
         * Starts as an empty array so cycleLabels is not null on entries that are not cycles.
         */
        private Component[] cycleLabels = new Component[0];
        private int defaultCycleIndex;

        private IntSupplier colorGet;
        private IntConsumer colorSet;
        private Integer defaultColor;

        private Supplier<String> stringGet;
        private Consumer<String> stringSet;
        private String defaultString;

        private Supplier<String> warningTextGet;
        private Consumer<String> warningTextSet;
        private IntSupplier warningColorGet;
        private IntConsumer warningColorSet;
        private String defaultWarningText;
        private Integer defaultWarningColor;

        private Supplier<List<String>> listGet;
        private Consumer<List<String>> listSet;

        private Runnable action;
        private Component actionLabel;

        private Runnable onReset;

        /**
         * Private, so every builder starts from one of the static factories, which fix kind, id
         * and name.
         */
        private Builder(Kind kind, String id, Component name) {
            this.kind = kind;
            this.id = id;
            this.name = name;
        }

        public Builder desc(Component d) {
            this.description = d;
            return this;
        }

        public Builder group(String g) {
            this.groupId = g;
            return this;
        }

        /**
         * Like every field-group setter below, this overwrites earlier values and leaves kind
         * unchanged, so filling a group that does not match kind has no effect on reset.
         */
        public Builder bool(BooleanSupplier get, Consumer<Boolean> set, boolean def) {
            this.boolGet = get;
            this.boolSet = set;
            this.defaultBool = def;
            return this;
        }

        public Builder slider(DoubleSupplier get, DoubleConsumer set, double min, double max, double step, double def,
                              DoubleFunction<Component> format) {
            this.doubleGet = get;
            this.doubleSet = set;
            this.min = min;
            this.max = max;
            this.step = step;
            this.defaultDouble = def;
            this.format = format;
            return this;
        }

        /**
         * The labels array is kept by reference, as is the default index, without copying or
         * checks.
         */
        public Builder cycle(Supplier<Integer> get, Consumer<Integer> set, Component[] labels, int def) {
            this.cycleIndexGet = get;
            this.cycleIndexSet = set;
            this.cycleLabels = labels;
            this.defaultCycleIndex = def;
            return this;
        }

        public Builder color(IntSupplier get, IntConsumer set, int def) {
            this.colorGet = get;
            this.colorSet = set;
            this.defaultColor = def;
            return this;
        }

        public Builder string(Supplier<String> get, Consumer<String> set, String def) {
            this.stringGet = get;
            this.stringSet = set;
            this.defaultString = def;
            return this;
        }

        /**
         * Sets both the text and color pairs; the int defColor is boxed, so a warning line made
         * here has a non-null color default.
         */
        public Builder warning(Supplier<String> textGet, Consumer<String> textSet,
                               IntSupplier colorGet, IntConsumer colorSet,
                               String defText, int defColor) {
            this.warningTextGet = textGet;
            this.warningTextSet = textSet;
            this.warningColorGet = colorGet;
            this.warningColorSet = colorSet;
            this.defaultWarningText = defText;
            this.defaultWarningColor = defColor;
            return this;
        }

        /**
         * Takes no default; resetToDefault supplies an empty list instead.
         */
        public Builder list(Supplier<List<String>> get, Consumer<List<String>> set) {
            this.listGet = get;
            this.listSet = set;
            return this;
        }

        public Builder action(Component label, Runnable run) {
            this.actionLabel = label;
            this.action = run;
            return this;
        }

        /**
         * Calling it again replaces the earlier hook; passing null brings back the kind-based
         * reset.
         */
        public Builder onReset(Runnable r) {
            this.onReset = r;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new entry that shares the same
         * suppliers, consumers and label array.
         */
        public ConfigEntry build() {
            return new ConfigEntry(this);
        }
    }
}
