package tellarix.bot.ai;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_243;

/**
 * Per-leader formation centre: held where the leader stopped while they stand still, and
 * re-sampled from their position while they move, so facing changes alone never move it.
 *
 * <p>One anchor is cached per leader so every caller in a tick sees the same centre.</p>
 */
public final class FormationAnchor {

    private FormationAnchor() {}

    /** Leaders with a squared horizontal speed at or below this (blocks/tick) count as
     *  standing still. */
    private static final double MOVING_SPEED_SQR = 0.0025;
    /** A leader this far (squared) from the held anchor has jumped: re-anchor. */
    private static final double RE_ANCHOR_DIST_SQR = 8.0 * 8.0;        // blocks²
    /** An anchor not refreshed for this long is re-sampled. */
    private static final long STALE_AFTER_TICKS = 40;                  // two seconds

    /** A formation centre + facing, plus whether the player is moving. */
    public record Anchored(class_243 pos, float yaw, boolean moving) {}

    private record Anchor(class_243 pos, float yaw, long lastSeen) {}

    /**
     * Entries stay until forget is called. The concurrent map allows reads and writes from more
     * than one thread.
     */
    private static final Map<UUID, Anchor> ANCHORS = new ConcurrentHashMap<>();

    /**
     * Where the formation's centre currently is for this leader.
     *
     * <p>While the leader stands, the centre is frozen wherever they stopped, so facing
     * changes never move it. While they move, the centre follows their position.</p>
     */
    public static Anchored of(class_1309 leader, long gameTime) {
        UUID key = leader.method_5667();
        Anchor prev = ANCHORS.get(key);
        // 0.0025 squared is a horizontal speed of 0.05 blocks per tick.
        boolean moving = leader.method_60478().method_37268() > MOVING_SPEED_SQR;
        // A large jump from the held anchor (e.g. a teleport) re-anchors even without walking.
        boolean jumped = prev != null
            && prev.pos.method_1025(leader.method_73189()) > RE_ANCHOR_DIST_SQR;
        boolean stale = prev != null && gameTime - prev.lastSeen > STALE_AFTER_TICKS;

        // A first sighting, movement, a jump of more than 8 blocks, or an entry untouched for over
        // 40 ticks all re-sample. Each of these reports moving = true, even when the leader is
        // standing still.
        if (prev == null || moving || jumped || stale) {
            Anchor now = new Anchor(leader.method_73189(), leader.field_6283, gameTime);
            ANCHORS.put(key, now);
            return new Anchored(now.pos, now.yaw, true);
        }
        // lastSeen is refreshed while the leader stands, so staleness only fires after 40 ticks
        // with no call at all, not after 40 ticks of standing.
        ANCHORS.put(key, new Anchor(prev.pos, prev.yaw, gameTime));
        return new Anchored(prev.pos, prev.yaw, false);
    }

    /** Drop a leader's cached anchor. */
    public static void forget(UUID leaderId) {
        if (leaderId != null) ANCHORS.remove(leaderId);
    }
}
