// Stand-in for Minecraft 1.21.11 class_1703 (ScreenHandler): only the members the mod calls, plus
// the mixin target method_7623 (sendContentUpdates, with its Suppliers.memoize call).
// Slots, a cursor stack and the plain click kinds (pickup, quick move, swap, throw, pickup all)
// move stacks for real.
package net.minecraft;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
	/** Told about every slot whose stack changed (the game's ScreenHandlerListener). */
	@FunctionalInterface
	public interface Listener {
		/**
		 * The game's listener also gets property updates, but only slot changes reach this one.
		 */
		void onSlotUpdate(class_1703 handler, int slotId, class_1799 stack);
	}

	/** slots */
	public final List<class_1735> field_7761 = new ArrayList<>();
	/** syncId */
	public final int field_7763;
	private final List<class_1799> tracked = new ArrayList<>();
	private final List<Listener> listeners = new ArrayList<>();
	private class_1799 cursor = class_1799.field_8037;

	protected class_1703(class_3917<?> type, int syncId) {
		this.field_7763 = syncId;
	}

	/** addSlot */
	protected class_1735 method_7621(class_1735 slot) {
		slot.field_7874 = field_7761.size();
		field_7761.add(slot);
		tracked.add(class_1799.field_8037);
		return slot;
	}

	/** getCursorStack */
	public class_1799 method_34255() { return cursor; }

	/** setCursorStack */
	public void method_34254(class_1799 stack) { this.cursor = stack == null ? class_1799.field_8037 : stack; }

	/** canUse */
	public abstract boolean method_7597(class_1657 player);

	/** quickMove: moves the stack of the slot elsewhere; returns what was moved, or empty. */
	public abstract class_1799 method_7601(class_1657 player, int slot);

	/** addListener */
	public void method_7596(Listener listener) {
		listeners.add(listener);
		method_34252();
	}

	/** sendContentUpdates: tells the listeners about every slot whose stack changed. */
	public void method_7623() {
		// Only slots are compared, while the game also syncs the cursor stack and tracked
		// properties here.
		for (int i = 0; i < field_7761.size(); i++) {
			class_1799 stack = field_7761.get(i).method_7677();
			Supplier<class_1799> copy = Suppliers.memoize(stack::method_7972);
			class_1799 old = tracked.get(i);
			if (old.method_7947() != stack.method_7947() || !class_1799.method_31577(old, stack)) {
				class_1799 now = copy.get();
				tracked.set(i, now);
				for (Listener l : listeners) l.onSlotUpdate(this, i, now);
			}
		}
	}

	/** syncState: sends every slot again. */
	public void method_34252() {
		for (int i = 0; i < field_7761.size(); i++) {
			class_1799 now = field_7761.get(i).method_7677().method_7972();
			tracked.set(i, now);
			for (Listener l : listeners) l.onSlotUpdate(this, i, now);
		}
	}

	/** updateToClient: takes the current stacks as known, without telling anyone. */
	public void method_34256() {
		for (int i = 0; i < field_7761.size(); i++) tracked.set(i, field_7761.get(i).method_7677().method_7972());
	}

	/** onClosed: the cursor stack goes back to the player. */
	public void method_7595(class_1657 player) {
		// The cursor always goes to the inventory, but the game drops it when the player is dead
		// or disconnected.
		if (!cursor.method_7960()) {
			player.method_31548().method_7398(cursor);
			cursor = class_1799.field_8037;
		}
	}

	/**
	 * insertItem: merges the stack into slots start..end-1 (backwards if fromLast), first into
	 * matching stacks, then into empty slots. True if anything moved.
	 */
	protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
		boolean moved = false;
		if (stack.method_7946()) {
			for (int k = 0; k < end - start && !stack.method_7960(); k++) {
				class_1735 slot = field_7761.get(fromLast ? end - 1 - k : start + k);
				class_1799 here = slot.method_7677();
				if (!here.method_7960() && class_1799.method_31577(here, stack)) {
					int n = Math.min(stack.method_7947(), slot.method_7676(here) - here.method_7947());
					if (n > 0) {
						stack.method_7934(n);
						here.method_7933(n);
						slot.method_7668();
						moved = true;
					}
				}
			}
		}
		for (int k = 0; k < end - start && !stack.method_7960(); k++) {
			class_1735 slot = field_7761.get(fromLast ? end - 1 - k : start + k);
			if (!slot.method_7681() && slot.method_7680(stack)) {
				slot.method_7673(stack.method_7971(slot.method_7676(stack)));
				moved = true;
				break;
			}
		}
		return moved;
	}

	/** onSlotClick: button 0 is left, 1 right; for SWAP it is the hotbar slot (or 40, the off hand). */
	public void method_7593(int slotId, int button, class_1713 action, class_1657 player) {
		if (action == null) return;
		switch (action) {
			case field_7790 -> pickup(slotId, button, player);
			case field_7794 -> {
				if (slotId < 0 || slotId >= field_7761.size()) return;
				class_1735 slot = field_7761.get(slotId);
				if (!slot.method_7674(player)) return;
				for (class_1799 moved = method_7601(player, slotId);
						!moved.method_7960() && moved.method_7909() == slot.method_7677().method_7909();
						moved = method_7601(player, slotId)) {
				}
			}
			case field_7791 -> swap(slotId, button, player);
			case field_7795 -> {
				if (slotId < 0 || slotId >= field_7761.size() || !cursor.method_7960()) return;
				class_1735 slot = field_7761.get(slotId);
				if (!slot.method_7674(player) || !slot.method_7681()) return;
				class_1799 out = slot.method_7671(button == 0 ? 1 : slot.method_7677().method_7947());
				slot.method_7667(player, out);
				player.method_7328(out, true);
			}
			case field_7793 -> {
				if (cursor.method_7960()) return;
				// This is a single forward pass, while the game makes two passes, taking full
				// stacks only in the second, and goes backwards for button 1.
				for (class_1735 slot : field_7761) {
					if (cursor.method_7947() >= cursor.method_7914()) break;
					class_1799 here = slot.method_7677();
					if (!here.method_7960() && class_1799.method_31577(here, cursor) && slot.method_7674(player)) {
						class_1799 taken = slot.method_7671(cursor.method_7914() - cursor.method_7947());
						cursor.method_7933(taken.method_7947());
						slot.method_7667(player, taken);
					}
				}
			}
			// QUICK_CRAFT and CLONE do nothing here, while in the game a drag spreads the cursor
			// over slots and CLONE copies a stack in creative.
			default -> { }
		}
	}

	private void pickup(int slotId, int button, class_1657 player) {
		if (slotId == -999) {
			if (cursor.method_7960()) return;
			player.method_7328(button == 0 ? cursor : cursor.method_7971(1), true);
			if (button == 0) cursor = class_1799.field_8037;
			return;
		}
		if (slotId < 0 || slotId >= field_7761.size()) return;
		class_1735 slot = field_7761.get(slotId);
		class_1799 here = slot.method_7677();
		if (here.method_7960()) {
			if (!cursor.method_7960()) cursor = slot.method_32756(cursor, button == 0 ? cursor.method_7947() : 1);
		} else if (slot.method_7674(player)) {
			if (cursor.method_7960()) {
				class_1799 taken = slot.method_7671(button == 0 ? here.method_7947() : (here.method_7947() + 1) / 2);
				cursor = taken;
				slot.method_7667(player, taken);
			} else if (slot.method_7680(cursor)) {
				if (class_1799.method_31577(here, cursor)) {
					cursor = slot.method_32756(cursor, button == 0 ? cursor.method_7947() : 1);
				} else if (cursor.method_7947() <= slot.method_7676(cursor)) {
					slot.method_7673(cursor);
					cursor = here;
				}
			} else if (class_1799.method_31577(here, cursor)) {
				int n = Math.min(here.method_7947(), cursor.method_7914() - cursor.method_7947());
				if (n > 0) {
					class_1799 taken = slot.method_7671(n);
					cursor.method_7933(taken.method_7947());
					slot.method_7667(player, taken);
				}
			}
		}
		if (cursor.method_7960()) cursor = class_1799.field_8037;
	}

	private void swap(int slotId, int button, class_1657 player) {
		if (slotId < 0 || slotId >= field_7761.size()) return;
		class_1661 inv = player.method_31548();
		if (!class_1661.method_7380(button) && button != 40) return;
		class_1735 slot = field_7761.get(slotId);
		class_1799 fromInv = inv.method_5438(button);
		class_1799 fromSlot = slot.method_7677();
		if (!fromSlot.method_7960() && !slot.method_7674(player)) return;
		if (!fromInv.method_7960() && !slot.method_7680(fromInv)) return;
		inv.method_5447(button, fromSlot);
		slot.method_7673(fromInv);
		if (!fromSlot.method_7960()) slot.method_7667(player, fromSlot);
	}
}
