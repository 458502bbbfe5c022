// Stand-in of Minecraft's FormattedCharSequence for building and running the mod here.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    /** Hands each styled code point to the sink; false when the sink stopped the walk. */
    boolean accept(FormattedCharSink sink);
}
