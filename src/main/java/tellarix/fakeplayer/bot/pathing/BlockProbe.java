package tellarix.fakeplayer.bot.pathing;

import java.util.Arrays;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

import tellarix.platform.Internals;

public final class BlockProbe implements AutoCloseable {

	/**
	 * Each table gets one extra scratch slot beyond these.
	 */
	private static final int SHARED_BITS = 15; // 32 768 slots
	private static final int NESTED_BITS = 10; // 1 024 slots
	private static final int MAX_PROBE = 8;
	private static final int COL_BITS = 8; // 256 columns
	private static final int MAX_COL_PROBE = 16; // a false miss only costs a real column lookup

	// per-cell facts
	private static final int WATER = 1;
	private static final int SHAPE_EMPTY = 2;
	private static final int BUBBLE = 4;
	private static final int NOT_AVOIDED = 8;
	private static final int IN_BOUNDS = 16;
	private static final int DYNAMIC = 32;
	private static final int DRAG_DOWN = 64;

	/**
	 * meta packs the stamp into the upper 24 bits and the flags into the low 8; STAMP_MAX is 16
	 * 777 215. Read the stamp with >>>, since a large stamp sets the sign bit.
	 */
	private static final int STAMP_SHIFT = 8;
	private static final int STAMP_MAX = (1 << 24) - 1;
	/**
	 * Would need cz = Integer.MIN_VALUE, but x >> 4 of any int is at least -2^27, so it never
	 * equals a real column.
	 */
	private static final long NO_COLUMN = Long.MIN_VALUE;

	private static final int STATE_BITS = 7; // 128 slots
	private static final int MAX_STATE_PROBE = 8;

	/**
	 * Read and written only on the server-level path of open.
	 */
	private static Owned shared; // the last thread to claim the shared table, with its probe

	private record Owned(Thread owner, BlockProbe probe) {}

	private final int bits;
	private final int mask;
	private final int scratch;
	private final long[] keys;
	private final int[] meta;
	private final class_2680[] states;

	// Column cache, parallel to the block table: every slot belongs to an ensured, full
	// chunk. While a probe stays inside one of these, reads bypass the level's chunk map.
	private final int colBits;
	private final int colMask;
	private final long[] colKeys;
	private final int[] colStamps;
	private final class_2818[] colChunks;

	// BlockState -> flag bits, by identity, stamped with a counter that advances on every open.
	private final class_2680[] stateKeys = new class_2680[1 << STATE_BITS];
	private final int[] stateVals = new int[1 << STATE_BITS];
	private final int[] stateStamps = new int[1 << STATE_BITS];

	private final class_2338.class_2339 cursor = new class_2338.class_2339();

	private int stamp;
	private int stateStamp;
	private class_2680 lastState;
	private int lastStateFlags;
	private boolean open;
	private class_1937 level;
	private class_3218 serverLevel;
	private PathSettings settings;
	private Internals internals;
	private long lastCol;
	private class_2818 lastChunk;
	private int minY;
	private int maxY;

	private BlockProbe(final int bits, final int colBits) {

		this.bits = bits;

		this.mask = (1 << bits) - 1;

		// The scratch index is one past mask, so masked probing never lands on it.
		this.scratch = 1 << bits;

		this.keys = new long[(1 << bits) + 1];
		this.meta = new int[(1 << bits) + 1];
		this.states = new class_2680[(1 << bits) + 1];

		this.colBits = colBits;
		this.colMask = (1 << colBits) - 1;
		this.colKeys = new long[1 << colBits];
		this.colStamps = new int[1 << colBits];
		this.colChunks = new class_2818[1 << colBits];
	}

	/**
	 * Opens a view for one traversal.
	 *
	 * <p>A level that is not a server level, or a call off the server thread, gets a tiny
	 * pass-through view that reads the level directly.
	 *
	 * <p>On the server thread the outermost traversal reuses one shared table; a traversal
	 * opened while that one is still open gets its own smaller table.
	 */
	public static BlockProbe open(final class_1937 level, final PathSettings settings) {

		// The pass-through view gets 2-slot tables. They are never used, because every query
		// checks serverLevel before calling slot.
		final class_3218 server = level instanceof class_3218 sl && sl.method_8503().method_18854() ? sl : null;

		BlockProbe probe;

		if (server == null) {

			probe = new BlockProbe(1, 1);

		} else {

			final Thread thread = Thread.currentThread();

			final Owned owned = shared;

			// The same thread reuses its probe; another thread replaces the shared record with a
			// new one.
			if (owned != null && owned.owner() == thread) {

				probe = owned.probe();

			} else {

				probe = new BlockProbe(SHARED_BITS, COL_BITS);

				shared = new Owned(thread, probe);
			}

			// The nested table is not stored in shared, so it is discarded after close.
			if (probe.open) { // nested: must not stomp the owner's chunk cache or settings

				probe = new BlockProbe(NESTED_BITS, COL_BITS);
			}
		}

		probe.open = true;
		probe.level = level;
		probe.serverLevel = server;
		probe.settings = settings;
		probe.internals = server != null ? Internals.get() : null;
		probe.lastCol = NO_COLUMN;
		probe.lastChunk = null;

		if (server != null) {

			probe.minY = level.method_31607();
			probe.maxY = level.method_31600();
		}

		probe.lastState = null;

		// After 2^32 opens the counter wraps. 0 is the value of never-written slots, so it is
		// skipped and all stamps are reset.
		if (++probe.stateStamp == 0) {
			Arrays.fill(probe.stateStamps, 0);
			probe.stateStamp = 1;
		}

		// A reused probe's block and column entries all go stale here.
		probe.newEpoch();

		return probe;
	}

	@Override
	public void close() {

		this.open = false;

		this.level = null;
		this.serverLevel = null;
		this.settings = null;
		this.internals = null;

		// drop chunk references, but keep the arrays parked for the next scan
		this.lastChunk = null;
		this.lastState = null;

		// Keys and meta are kept: the next open's newEpoch makes them stale anyway.
		Arrays.fill(this.colChunks, null);
	}

	public PathSettings settings() {

		return this.settings;
	}

	public class_2680 state(final int x, final int y, final int z) {

		if (this.serverLevel == null) {

			return this.level.method_8320(new class_2338(x, y, z));
		}

		return this.states[slot(x, y, z)];
	}

	public boolean isPassable(final int x, final int y, final int z) {

		if (this.serverLevel == null) {

			return MovementHelper.isPassable(this.level, x, y, z, this.settings);
		}

		final int i = slot(x, y, z);

		final int m = this.meta[i];

		if ((m & DYNAMIC) != 0) {

			return dynamicShapeEmpty(this.states[i], x, y, z) && (m & NOT_AVOIDED) != 0;
		}

		// Both bits must be set: the block is not avoided and its shape is empty.
		return (m & (NOT_AVOIDED | SHAPE_EMPTY)) == (NOT_AVOIDED | SHAPE_EMPTY);
	}

	public boolean canWalkOn(final int x, final int y, final int z) {

		if (this.serverLevel == null) {

			return MovementHelper.canWalkOn(this.level, x, y, z, this.settings);
		}

		final int i = slot(x, y, z);

		final int m = this.meta[i];

		if ((m & DYNAMIC) != 0) {

			return !dynamicShapeEmpty(this.states[i], x, y, z) && (m & NOT_AVOIDED) != 0;
		}

		// Not avoided, and the shape is not empty.
		return (m & (NOT_AVOIDED | SHAPE_EMPTY)) == NOT_AVOIDED;
	}

	public boolean isWalkable(final int x, final int y, final int z) {

		if (!isPassable(x, y, z)) return false;
		if (!isPassable(x, y + 1, z)) return false;

		return canWalkOn(x, y - 1, z);
	}

	public boolean isSolid(final int x, final int y, final int z) {

		if (this.serverLevel == null) {

			final class_2338 pos = new class_2338(x, y, z);

			return !this.level.method_8320(pos).method_26220(this.level, pos).method_1110();
		}

		final int i = slot(x, y, z);

		if ((this.meta[i] & DYNAMIC) != 0) {

			return !dynamicShapeEmpty(this.states[i], x, y, z);
		}

		return (this.meta[i] & SHAPE_EMPTY) == 0;
	}

	public boolean isWater(final int x, final int y, final int z) {

		if (this.serverLevel == null) {

			return MovementHelper.isWater(this.level, x, y, z);
		}

		return (this.meta[slot(x, y, z)] & WATER) != 0;
	}

	public boolean isBubbleColumn(final int x, final int y, final int z) {

		if (this.serverLevel == null) {

			return MovementHelper.isBubbleColumn(this.level, x, y, z);
		}

		return (this.meta[slot(x, y, z)] & BUBBLE) != 0;
	}

	public boolean isBubbleColumnUp(final int x, final int y, final int z) {

		if (this.serverLevel == null) {

			return MovementHelper.isBubbleColumnUp(this.level, x, y, z);
		}

		return (this.meta[slot(x, y, z)] & (BUBBLE | DRAG_DOWN)) == BUBBLE;
	}

	public boolean isBubbleColumnDown(final int x, final int y, final int z) {

		if (this.serverLevel == null) {

			return MovementHelper.isBubbleColumnDown(this.level, x, y, z);
		}

		return (this.meta[slot(x, y, z)] & (BUBBLE | DRAG_DOWN)) == (BUBBLE | DRAG_DOWN);
	}

	public boolean canSwimThrough(final int x, final int y, final int z) {

		if (this.serverLevel == null) {

			return MovementHelper.canSwimThrough(this.level, x, y, z);
		}

		final int i = slot(x, y, z);

		final boolean empty = (this.meta[i] & DYNAMIC) != 0
						? dynamicShapeEmpty(this.states[i], x, y, z)
						: (this.meta[i] & SHAPE_EMPTY) != 0;

		return empty && isWater(x, y, z);
	}

	public int getBubbleColumnHeight(final int x, final int y, final int z, final boolean goingUp) {

		int count = 0;

		final int dy = goingUp ? 1 : -1;

		// Stops at the first non-bubble block; 0 if the start block is not a bubble column.
		for (int cy = y; isBubbleColumn(x, cy, z); cy += dy) {

			count++;
		}

		return count;
	}

	// --- the one cache ----------------------------------------------------------------

	/**
	 * Returns the slot for a block, computing and caching every predicate fact on a miss so
	 * that all of them are answered by this one consult. Coordinates that cannot be packed
	 * resolve through a scratch slot instead.
	 */
	private int slot(final int x, final int y, final int z) {

		if (!packable(x, y, z)) {

			return uncached(x, y, z);
		}

		final long key = key(x, y, z);

		int i = find(key);

		// A hit reuses the stored bounds bit instead of recomputing it.
		final boolean inBounds = i >= 0 ? (this.meta[i] & IN_BOUNDS) != 0 : inBounds(x, y, z);

		// Entering another column: resolve its chunk first; a directly read state comes back
		// when no full chunk is available for it.
		if (inBounds) {

			final long col = column(x >> 4, z >> 4);

			if (col != this.lastCol) {

				// Lets the code below detect whether enter started a new epoch.
				final int epoch = this.stamp;

				final class_2680 read = enter(col, x, y, z);

				if (read != null) {

					return insert(key, read, IN_BOUNDS | stateFlags(read, x, y, z));
				}

				// An index found under the old stamp now points at a stale slot.
				if (this.stamp != epoch) i = -1; // the table turned over: re-probe
			}
		}

		if (i >= 0) return i;

		final class_2680 s;

		// Out-of-bounds states are read through the level but still cached.
		if (!inBounds) {

			s = this.level.method_8320(new class_2338(x, y, z));

		} else if (this.lastChunk != null) {

			// The mutable cursor avoids allocating a position per read.
			s = this.lastChunk.method_8320(this.cursor.method_10103(x, y, z));

		} else {

			s = this.level.method_8320(new class_2338(x, y, z));
		}

		return insert(key, s, (inBounds ? IN_BOUNDS : 0) | stateFlags(s, x, y, z));
	}

	private boolean inBounds(final int x, final int y, final int z) {

		return y >= this.minY && y <= this.maxY && class_1923.method_76803(x >> 4, z >> 4);
	}

	/**
	 * Switches to a column. Returns a directly read state when no full chunk is available
	 * for it; returns null otherwise.
	 */
	private class_2680 enter(final long col, final int x, final int y, final int z) {

		final int cx = x >> 4;
		final int cz = z >> 4;

		class_2818 full = knownColumn(col);

		if (full == null) {

			full = this.internals.fullChunkNow(this.serverLevel, cx, cz);

			if (full == null) {

				final class_2680 s = this.level.method_8320(new class_2338(x, y, z));

				// As in uncached and dynamicShapeEmpty, any read that goes through the level
				// starts a new epoch.
				newEpoch();

				// Later reads in this column skip enter and, with lastChunk null, read through the
				// level.
				this.lastCol = col; // positioned, but nothing real to cache
				this.lastChunk = null;

				return s;
			}

			rememberColumn(col, full);
		}

		final class_2818 got = this.level.method_8497(cx, cz);

		this.lastCol = col;

		// Identity check: the level must still hold the chunk that was remembered as full.
		if (got == full) {

			this.lastChunk = got;

		} else {

			// the column moved under us: everything cached may describe the old one
			newEpoch();

			this.lastChunk = null;
		}

		return null;
	}

	/**
	 * Computed fresh into a scratch slot, which the next uncached read replaces.
	 */
	private int uncached(final int x, final int y, final int z) {

		final class_2338 pos = new class_2338(x, y, z);

		final class_2680 s = this.level.method_8320(pos);

		// When the level reports true for this position, the whole cache restarts.
		if (this.level.method_76805(pos)) {

			// start over: nothing cached so far is trusted
			newEpoch();

			this.lastCol = NO_COLUMN;
			this.lastChunk = null;
		}

		// The returned index stays valid only until the next uncached read overwrites the scratch
		// slot.
		this.keys[this.scratch] = 0L;
		this.states[this.scratch] = s;
		this.meta[this.scratch] = (this.stamp << STAMP_SHIFT) | stateFlags(s, x, y, z);

		return this.scratch;
	}

	private boolean dynamicShapeEmpty(final class_2680 s, final int x, final int y, final int z) {

		// Dynamic shapes are never cached; they are read on every query.
		final boolean empty = s.method_26220(this.level, new class_2338(x, y, z)).method_1110();

		// the shape was read through the level: drop everything cached
		newEpoch();

		this.lastCol = NO_COLUMN;
		this.lastChunk = null;

		return empty;
	}

	/**
	 * Flag bits for a state, cached by identity; the position is only used when they are
	 * first computed.
	 */
	private int stateFlags(final class_2680 s, final int x, final int y, final int z) {

		// A one-entry memo, checked before the hash table.
		if (s == this.lastState) {

			return this.lastStateFlags;
		}

		final int h = System.identityHashCode(s);

		final int mask = (1 << STATE_BITS) - 1;

		// Folds the high hash bits into the 7-bit index.
		int i = (h ^ (h >>> 16)) & mask;

		int n = 0;

		final int f;

		while (true) {

			if (this.stateStamps[i] != this.stateStamp) {

				f = computeStateFlags(s, x, y, z);

				this.stateKeys[i] = s;
				this.stateVals[i] = f;
				this.stateStamps[i] = this.stateStamp;

				break;
			}

			if (this.stateKeys[i] == s) {

				f = this.stateVals[i];

				break;
			}

			// After 8 probes the result is returned but not stored.
			if (n == MAX_STATE_PROBE - 1) {

				f = computeStateFlags(s, x, y, z); // recompute wins over thrashing

				break;
			}

			i = (i + 1) & mask;

			n++;
		}

		this.lastState = s;
		this.lastStateFlags = f;

		return f;
	}

	private int computeStateFlags(final class_2680 s, final int x, final int y, final int z) {

		final class_2248 block = s.method_26204();

		int f = 0;

		// Dynamic blocks never get SHAPE_EMPTY; callers must check DYNAMIC first.
		if (block.method_9543()) {

			f |= DYNAMIC;

		} else if (s.method_26220(this.level, this.cursor.method_10103(x, y, z)).method_1110()) {

			f |= SHAPE_EMPTY;
		}

		if (this.settings.isNotAvoided(block)) {

			f |= NOT_AVOIDED;
		}

		if (MovementHelper.isWater(s)) {

			f |= WATER;
		}

		if (MovementHelper.isBubbleColumn(s)) {

			f |= BUBBLE;

			if (MovementHelper.isBubbleColumnDown(s)) f |= DRAG_DOWN;
		}

		return f;
	}

	/**
	 * Start a new read epoch: everything cached describes a world state that may be gone.
	 * Slots are reclaimed by stamp, so this is constant time unless the counter turns over.
	 */
	private void newEpoch() {

		// Past 2^24 the stamp no longer fits meta's upper bits. Zeroing both stamp arrays and
		// restarting at 1 leaves every slot stale.
		if (++this.stamp > STAMP_MAX) {

			Arrays.fill(this.meta, 0);
			Arrays.fill(this.colStamps, 0);

			this.stamp = 1;
		}
	}

	// --- table primitives -------------------------------------------------------------

	private static boolean packable(final int x, final int y, final int z) {

		// Packable means x and z in [-2^25, 2^25) and y in [-2048, 2048). For example, x = 2^25
		// gives (2^25 + 2^25) >>> 26 = 1, so it is not packable.
		return ((x + (1 << 25)) >>> 26) == 0 && ((z + (1 << 25)) >>> 26) == 0 && ((y + (1 << 11)) >>> 12) == 0;
	}

	private static long key(final int x, final int y, final int z) {

		// 26 bits of x at bits 38-63, 26 bits of z at 12-37 and 12 bits of y at 0-11: exactly 64
		// bits.
		return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
	}

	private static long column(final int cx, final int cz) {

		return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
	}

	private int home(final long key) {

		// Multiplicative hash; the top `bits` bits of the product pick the slot.
		return (int) (key * 0x9E3779B97F4A7C15L >>> (64 - this.bits));
	}

	private int find(final long key) {

		int i = home(key);

		for (int n = 0; n < MAX_PROBE; n++) {

			final int m = this.meta[i];

			// Within one epoch slots only ever become live, so a key cannot sit past the first
			// stale slot of its chain.
			if (m >>> STAMP_SHIFT != this.stamp) return -1;

			if (this.keys[i] == key) return i;

			i = (i + 1) & this.mask;
		}

		return -1;
	}

	/**
	 * Writes into the first stale slot of the key's chain, or over its home slot when the
	 * whole chain is live.
	 */
	private int insert(final long key, final class_2680 s, final int flags) {

		final int home = home(key);

		int i = home;

		int n = 0;

		while (this.meta[i] >>> STAMP_SHIFT == this.stamp) {

			if (n == MAX_PROBE - 1) {

				// Evicts whatever entry the home slot held.
				i = home; // chain fully live: overwrite the home slot
				break;
			}

			i = (i + 1) & this.mask;

			n++;
		}

		this.keys[i] = key;
		this.states[i] = s;
		this.meta[i] = (this.stamp << STAMP_SHIFT) | flags;

		return i;
	}

	// --- column table -----------------------------------------------------------------

	private int colHome(final long col) {

		return (int) (col * 0x9E3779B97F4A7C15L >>> (64 - this.colBits));
	}

	/**
	 * The chunk for a column this epoch has already ensured full, without asking the level.
	 */
	private class_2818 knownColumn(final long col) {

		int i = colHome(col);

		for (int n = 0; n < MAX_COL_PROBE; n++) {

			// Same early exit as find: columns are only written at the first stale slot.
			if (this.colStamps[i] != this.stamp) return null;

			if (this.colKeys[i] == col) return this.colChunks[i];

			i = (i + 1) & this.colMask;
		}

		return null;
	}

	private void rememberColumn(final long col, final class_2818 chunk) {

		int i = colHome(col);

		for (int n = 0; n < MAX_COL_PROBE; n++) {

			if (this.colStamps[i] != this.stamp) {

				this.colKeys[i] = col;
				this.colChunks[i] = chunk;
				this.colStamps[i] = this.stamp;

				return;
			}

			i = (i + 1) & this.colMask;
		}

		// chain fully live: the column is simply not remembered
	}
}
