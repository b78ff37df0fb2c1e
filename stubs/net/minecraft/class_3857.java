// Stand-in for Minecraft 1.21.11 class_3857 (ThrownItemEntity): only the members the mod calls, and
// the thrown ender pearl and wind charge (Thrown), whose classes the mod does not name.
package net.minecraft;

public abstract class class_3857 extends class_1676 {
	private class_1799 item = class_1799.field_8037;

	protected class_3857(class_1299<? extends class_3857> type, class_1937 world) { super(type, world); }

	/** Thrown by the owner: starts at its eyes, flying along its look at the given speed in blocks a tick. */
	protected class_3857(class_1299<? extends class_3857> type, class_1937 world, class_1309 owner, class_1799 stack, double speed) {
		this(type, world);
		method_5814(owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321());
		method_18799(owner.method_5720().method_1021(speed));
		method_7432(owner);
		method_16940(stack);
	}

	public class_1799 method_7495() { return item; }
	public void method_16940(class_1799 item) { this.item = item.method_7972(); }

	/** A thrown ender pearl or wind charge: flies at 1.5 blocks a tick, the wind charge without gravity. */
	static final class Thrown extends class_3857 {
		Thrown(class_1937 world, class_1309 owner, class_1799 stack) {
			// In the game only the pearl is a thrown item entity; the wind charge is an explosive
			// projectile.
			super(stack.method_31574(class_1802.field_8634) ? class_1299.ENDER_PEARL : class_1299.WIND_CHARGE, world, owner, stack, 1.5);
		}

		@Override protected double gravity() { return method_5864() == class_1299.WIND_CHARGE ? 0 : super.gravity(); }

		/**
		 * A pearl takes its living owner (in the same world) to the hit, with 5 ender pearl damage; a
		 * wind charge bursts: what is within 2.4 blocks is pushed away from the hit, harder nearer,
		 * and its fall distance reset.
		 */
		@Override
		protected void method_7488(class_239 hit) {
			class_243 at = hit.method_17784();
			if (method_73183() instanceof class_3218 world && method_5864() == class_1299.WIND_CHARGE) {
				for (class_1297 e : world.method_8335(this, method_5829().method_1014(2.4), e -> e.method_5707(at) < 2.4 * 2.4)) {
					e.method_60491(e.method_33571().method_1020(at).method_1029().method_1021(1.22 * (1 - Math.sqrt(e.method_5707(at)) / 2.4)));
					e.field_6017 = 0;
				}
			}
			else if (method_73183() instanceof class_3218 world && method_24921() instanceof class_1309 owner && owner.method_5805() && owner.method_73183() == world) {
				owner.method_48105(world, at.field_1352, at.field_1351, at.field_1350, java.util.Set.of(), owner.method_36454(), owner.method_36455(), false);
				owner.field_6017 = 0;
				// The game may also spawn an endermite where a player's pearl lands; this stub
				// never does.
				owner.method_64397(world, new class_1282(class_8111.field_52432, new class_8110("fall", false, 0.0F), null, null, null), 5.0F);
			}
			method_31472();
		}
	}
}
