// Stand-in of Minecraft's MutableComponent for building and running the mod here.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

public class MutableComponent implements Component {
    /** Exactly one of text (literal) and key (translatable) is set. */
    final String text;
    final String key;
    private final List<Component> siblings;
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key) {
        this(text, key, new ArrayList<>());
    }

    private MutableComponent(String text, String key, List<Component> siblings) {
        this.text = text;
        this.key = key;
        this.siblings = siblings;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Replaces the whole style in this stub; in the game, withStyle(Style) merges instead,
     * applying the given style onto the current one so that anything it leaves unset keeps the
     * component's existing colour, flags and events.
     */
    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return withStyle(change.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return withStyle(style.applyFormats(formats));
    }

    @Override
    public MutableComponent copy() {
        return new MutableComponent(text, key, new ArrayList<>(siblings)).withStyle(style);
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style own = style.applyTo(parent);
        Optional<T> result = consumer.accept(own, text != null ? text : Language.getInstance().getOrDefault(key));
        for (int i = 0; result.isEmpty() && i < siblings.size(); i++) {
            result = siblings.get(i).visit(consumer, own);
        }
        return result;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        visit((s, piece) -> {
            out.append(piece);
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    @Override
    public FormattedCharSequence getVisualOrderText() {
        return sink -> visit((s, piece) -> StringDecomposer.iterateFormatted(piece, s, sink)
                ? Optional.empty() : Optional.of(Boolean.FALSE), Style.EMPTY).isEmpty();
    }
}
