// Stand-in for Minecraft 1.21.11 class_5250 (MutableText): only the members the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class class_5250 implements class_2561 {
	private final Object content;
	private final List<class_2561> siblings = new ArrayList<>();
	private class_2583 style = class_2583.field_24360;

	class_5250(Object content) {
		this.content = content;
	}

	@Override public Object method_10851() { return content; }

	@Override public class_2583 method_10866() { return style; }

	@Override public List<class_2561> method_10855() { return siblings; }

	/** setStyle */
	public class_5250 method_10862(class_2583 style) {
		this.style = style;
		return this;
	}

	/** fillStyle: the given style's settings on top of this text's own. */
	public class_5250 method_27696(class_2583 override) {
		this.style = override.method_27702(style);
		return this;
	}

	/** formatted(Formatting) */
	public class_5250 method_27692(class_124 f) {
		this.style = style.method_27706(f);
		return this;
	}

	/** formatted(Formatting...) */
	public class_5250 method_27695(class_124... fs) {
		for (class_124 f : fs) method_27692(f);
		return this;
	}

	/** append(Text) */
	public class_5250 method_10852(class_2561 sibling) {
		siblings.add(sibling);
		return this;
	}

	@Override public boolean equals(Object o) {
		return o instanceof class_5250 t && t.content.equals(content) && t.style.equals(style) && t.siblings.equals(siblings);
	}

	@Override public int hashCode() { return Objects.hash(content, style, siblings); }

	/**
	 * Gives the plain text here; the game's toString instead shows the content, plus the style and
	 * siblings in brackets when there are any.
	 */
	@Override public String toString() { return getString(); }
}
