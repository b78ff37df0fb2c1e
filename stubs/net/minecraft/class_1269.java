// Stand-in for Minecraft 1.21.11 class_1269 (ActionResult): only the members the mod calls.
package net.minecraft;

public interface class_1269 {
	/** SUCCESS */ class_1269 field_5812 = new Result(true, true);
	/** CONSUME */ class_1269 field_21466 = new Result(true, false);
	/** FAIL */ class_1269 field_5814 = new Result(false, false);
	/** PASS */ class_1269 field_5811 = new Result(false, false);

	/** isAccepted */
	default boolean method_23665() { return ((Result) this).accepted; }

	/** Plain result value (the game has several record kinds; one suffices here). */
	final class Result implements class_1269 {
		/**
		 * FAIL and PASS differ here only by identity; in the game they are separate record types.
		 */
		final boolean accepted;
		final boolean swing;
		Result(boolean accepted, boolean swing) { this.accepted = accepted; this.swing = swing; }
	}
}
