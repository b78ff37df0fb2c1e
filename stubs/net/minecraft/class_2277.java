// Stand-in for Minecraft 1.21.11 class_2277 (Vec3ArgumentType): only the members the mod calls.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** Three coordinates, each absolute ({@code 12.5}) or relative to the source ({@code ~}, {@code ~-2}). */
public class class_2277 implements ArgumentType<class_2277.Pos> {
	private static final SimpleCommandExceptionType INCOMPLETE =
			new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));

	/** A parsed position; {@code rel[i]} marks a coordinate relative to the source. */
	public record Pos(double[] v, boolean[] rel) {
		public class_243 resolve(class_243 origin) {
			double[] o = origin == null ? new double[3] : new double[] {origin.field_1352, origin.field_1351, origin.field_1350};
			return new class_243(v[0] + (rel[0] ? o[0] : 0), v[1] + (rel[1] ? o[1] : 0), v[2] + (rel[2] ? o[2] : 0));
		}
	}

	/** vec3 */
	public static class_2277 method_9737() {
		return new class_2277();
	}

	/** getVec3 */
	public static class_243 method_9736(CommandContext<class_2168> ctx, String name) {
		return ctx.getArgument(name, Pos.class).resolve(ctx.getSource().method_9222());
	}

	@Override
	public Pos parse(StringReader reader) throws CommandSyntaxException {
		double[] v = new double[3];
		boolean[] rel = new boolean[3];
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				if (!reader.canRead() || reader.peek() != ' ') throw INCOMPLETE.createWithContext(reader);
				reader.skip();
			}
			if (!reader.canRead()) throw INCOMPLETE.createWithContext(reader);
			if (reader.peek() == '~') {
				reader.skip();
				rel[i] = true;
				if (reader.canRead() && reader.peek() != ' ') v[i] = reader.readDouble();
			} else {
				// A plain integer is kept exactly as typed, unlike Minecraft's vec3 argument,
				// which adds 0.5 to an integer x or z written without a decimal point; Minecraft
				// also accepts ^ local coordinates, which this parser does not handle.
				v[i] = reader.readDouble();
			}
		}
		return new Pos(v, rel);
	}
}
