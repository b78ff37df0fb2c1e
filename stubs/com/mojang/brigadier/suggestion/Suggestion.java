// Stand-in for brigadier's Suggestion: one completion, the text range it replaces and a tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public class Suggestion {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() { return range; }
    public String getText() { return text; }
    public Message getTooltip() { return tooltip; }

    /** {@code input} with this suggestion's range replaced by its text. */
    public String apply(String input) {
        return input.substring(0, range.getStart()) + text + input.substring(Math.min(range.getEnd(), input.length()));
    }

    /** This suggestion widened to {@code range}, keeping the text of {@code command} around it. */
    public Suggestion expand(String command, StringRange range) {
        if (range.equals(this.range)) return this;
        String widened = command.substring(range.getStart(), this.range.getStart()) + text
                + command.substring(this.range.getEnd(), range.getEnd());
        return new Suggestion(range, widened, tooltip);
    }

    public int compareToIgnoreCase(Suggestion o) {
        return text.compareToIgnoreCase(o.text);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Suggestion s && range.equals(s.range) && text.equals(s.text)
                && java.util.Objects.equals(tooltip, s.tooltip);
    }

    @Override public int hashCode() {
        return java.util.Objects.hash(range, text, tooltip);
    }

    @Override public String toString() {
        return "Suggestion{" + range + ", '" + text + "'}";
    }
}
