package tellarix.util;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1511;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.TellaRix;
import tellarix.team.TeamManager;

/**
 * Per-team explosion-block gating. {@link #blocksAllowed} decides whether an
 * explosion destroys blocks.
 *
 * <p><b>Attribution.</b> The responsible player is taken from the indirect
 * entity, then from the damage source. If neither is a player and the direct
 * entity is absent or a {@code class_1511}, the player who most recently
 * recorded a {@link #note} near the explosion (this or last tick) is used.
 * Explosions with no attributable player keep destroying blocks.</p>
 */
public final class ExplosionRules {
    private ExplosionRules() {}

    /** Maximum distance between a noted position and the explosion centre. */
    private static final double NOTE_RADIUS = 12.0;
    /**
     * Hard cap; when full, the oldest note is evicted even if it is still within the two-tick
     * window.
     */
    private static final int MAX_NOTES = 256;

    /**
     * The level is kept so a note only matches explosions in the same world; it is compared by
     * reference.
     */
    private record Note(UUID player, class_3218 level, class_243 pos, int tick) {}

    /** FIFO; bounded, pruned to the last couple of ticks whenever a note is added. */
    private static final ArrayDeque<Note> NOTES = new ArrayDeque<>();

    /**
     * Record that {@code player} acted at {@code pos} this tick, so a
     * subsequent explosion near it is attributed to them.
     */
    public static synchronized void note(final class_3222 player, final class_243 pos) {
        // With no server there is no tick to stamp, so the note is dropped.
        if (TellaRix.SERVER == null) return;
        if (!(player.method_51469() instanceof class_3218 level)) return;
        final int tick = TellaRix.SERVER.method_3780();
        while (!NOTES.isEmpty() && NOTES.peekFirst().tick() < tick - 1) NOTES.removeFirst();
        if (NOTES.size() >= MAX_NOTES) NOTES.removeFirst();
        NOTES.addLast(new Note(player.method_5667(), level, pos, tick));
    }

    /**
     * Whether blocks may be destroyed by an explosion whose direct cause is
     * {@code directEntity}, with the player actually responsible reported (when
     * known) as {@code indirectSource}. {@code position} lets the explosion be
     * matched against a recent {@link #note}.
     */
    public static boolean blocksAllowed(final class_3218 level,
                                        final class_243 position,
                                        final class_1297 directEntity,
                                        final class_1297 indirectSource,
                                        final class_1282 damageSource) {
        // When the global rule and every team allow block damage, attribution is skipped entirely.
        if (allEnabled()) return true;
        // A player stands behind this explosion — gate on them.
        final class_3222 actor = actor(level, position, directEntity, indirectSource, damageSource);
        if (actor != null) return allowedFor(actor);
        // No player actor: leave block destruction on.
        return true;
    }

    /** Gate one player's explosion blocks by its own team (global fallback). */
    public static boolean allowedFor(final class_3222 player) {
        final TeamManager.BotTeam team =
                TeamManager.getTeamForMember(player.method_5820());
        // A team's setting overrides the global one; players in no team use
        // BotSettings.doBlockExplosion.
        return team != null ? team.doBlockExplosion : BotSettings.doBlockExplosion;
    }

    /** True only while the global rule and every team override permit it. */
    private static boolean allEnabled() {
        if (!BotSettings.doBlockExplosion) return false;
        for (final TeamManager.BotTeam team : TeamManager.allTeams()) {
            if (!team.doBlockExplosion) return false;
        }
        return true;
    }

    /** The player responsible for this explosion, or null if none. */
    private static class_3222 actor(final class_3218 level, final class_243 position,
                                      final class_1297 directEntity, final class_1297 indirectSource,
                                      final class_1282 damageSource) {
        if (indirectSource instanceof class_3222 p) return p;
        // Attribution recorded on the damage source.
        if (damageSource != null && damageSource.method_5529() instanceof class_3222 p) return p;
        // Only an absent direct entity or a class_1511 falls through to the note lookup. Any other
        // non-player cause is unattributed, so its explosion keeps destroying blocks.
        if (directEntity != null && !(directEntity instanceof class_1511)) {
            return null; // other non-player cause
        }
        return noted(level, position);
    }

    /** The player that noted a position within {@link #NOTE_RADIUS} of {@code position} recently, or null. */
    private static synchronized class_3222 noted(final class_3218 level, final class_243 position) {
        if (TellaRix.SERVER == null) return null;
        final int tick = TellaRix.SERVER.method_3780();
        Note best = null;
        // Distances are compared squared: the 12-block radius becomes 144.0.
        double bestD = NOTE_RADIUS * NOTE_RADIUS;
        // Scan newest-first.
        for (final Iterator<Note> it = NOTES.descendingIterator(); it.hasNext(); ) {
            final Note n = it.next();
            // The deque is pruned only when a note is added, so stale and other-level entries can
            // remain and must be skipped here.
            if (n.tick() < tick - 1 || n.level() != level) continue;
            final double d = n.pos().method_1025(position);
            // Because of <=, an older note at exactly the same distance replaces a newer one found
            // earlier in the scan.
            if (d <= bestD) { bestD = d; best = n; }
        }
        if (best == null) return null;
        // Looks the player up by UUID; a null result leaves the explosion unattributed, so blocks
        // stay destructible.
        return TellaRix.SERVER.method_3760().method_14602(best.player());
    }
}
