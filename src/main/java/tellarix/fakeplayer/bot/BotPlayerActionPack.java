/*
 * Turns scripted commands into one player's per-tick input. Callers set the movement values, look
 * angles and timed actions. Once per tick, onUpdate settles auto-jump, advances every Action,
 * fires the due ones and releases the finished ones, then writes forward and strafing, scaled,
 * into the player's movement fields. updateAutoJump has to run after a move so that the following
 * onUpdate can jump. Use and attack find their targets by stepping a ray from the eyes in
 * 0.05-block steps.
 */
package tellarix.fakeplayer.bot;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3965;

import tellarix.util.BotMath;

/**
 * Scripted input for one player: movement keys, looking, and the mouse and item keys as
 * actions that fire once, every tick, or every n ticks. {@link #onUpdate} applies it at the
 * start of each player tick.
 */
public class BotPlayerActionPack {
    /** Vanilla reaches: entities 3 blocks from the eyes, blocks 4.5. */
    private static final double ENTITY_REACH = 3.0;
    private static final double BLOCK_REACH = 4.5;
    /** Ticks between two accepted uses, as a held use key gives. */
    private static final int USE_COOLDOWN = 4;

    private final class_3222 player;
    /**
     * Holds at most one Action per type. EnumMap iterates in declaration order, so within one tick
     * JUMP fires before USE, then ATTACK, and so on.
     */
    private final Map<ActionType, Action> actions = new EnumMap<>(ActionType.class);

    private float forward;
    private float strafing;
    private float speedScale = 1.0F;
    private boolean sneaking;
    private boolean sprinting;
    private boolean autoJump;
    /**
     * Set when onUpdate turns on the jump flag for an auto-jump, so that the next onUpdate turns
     * it off again.
     */
    private boolean packJumped;
    /**
     * Whether the last onUpdate wrote movement, so one more update writes zeros after the pack
     * stops driving.
     */
    private boolean drove;
    /**
     * Ticks left before use accepts another use. onUpdate counts it down, and releasing USE clears
     * it.
     */
    private int useCooldown;
    /**
     * The block the attack is mining and its progress toward 1. Both are reset when the target
     * changes, when the block breaks, or when ATTACK is released.
     */
    private class_2338 miningPos;
    private float miningProgress;

    public BotPlayerActionPack(final class_3222 player) {
        this.player = player;
    }

    public enum ActionType { JUMP, USE, ATTACK, DROP_ITEM, DROP_STACK, SWAP_HANDS, SWING }

    /** When an action fires: a count limit (-1 for none) and the ticks between firings. */
    public static final class Action {
        /**
         * A positive limit caps the firings; -1 or 0 means no cap, since only limit > 0 is
         * checked.
         */
        final int limit;
        final int interval;
        final boolean continuous;
        /**
         * Starts at 1, so the first tick() decrements it to 0 and fires at once.
         */
        private int wait = 1;
        private int count;
        boolean done;

        private Action(final int limit, final int interval, final boolean continuous) {
            this.limit = limit;
            this.interval = interval;
            this.continuous = continuous;
        }

        public static Action once() { return new Action(1, 1, false); }

        public static Action continuous() { return new Action(-1, 1, true); }

        /**
         * Intervals below 1 are raised to 1, which fires on every tick.
         */
        public static Action interval(final int ticks) { return new Action(-1, Math.max(1, ticks), false); }

        /** Advances one tick; true when the action fires in it (the first tick always fires). */
        boolean tick() {
            // e.g. interval(3) fires on ticks 1, 4 and 7: wait goes from 1 to 0 and fires, is set
            // to 3, then runs 2, 1, 0 and fires again.
            if (done || --wait > 0) return false;
            wait = interval;
            // once() has a limit of 1, so its first firing sets done, and onUpdate releases and
            // removes it on the following tick.
            if (limit > 0 && ++count >= limit) done = true;
            return true;
        }

        /**
         * Copies the timing state as well, so the copy keeps its phase and count rather than
         * restarting.
         */
        Action copy() {
            final Action a = new Action(limit, interval, continuous);
            a.wait = wait;
            a.count = count;
            a.done = done;
            return a;
        }
    }

    // ---- movement ----

    public void setForward(final float value) { forward = value; }

    public void setStrafing(final float value) { strafing = value; }

    public float getForward() { return forward; }

    public float getStrafing() { return strafing; }

    /** Multiplies the movement input; 1 is full speed. */
    public void setSpeedScale(final float scale) { speedScale = scale; }

    public void setSneaking(final boolean value) {
        sneaking = value;
        player.method_5660(value);
        // Sneaking and sprinting exclude each other. The recursion ends because the nested call
        // passes false and does not call back.
        if (value && sprinting) setSprinting(false);
    }

    public void setSprinting(final boolean value) {
        sprinting = value;
        player.method_5728(value);
        if (value && sneaking) setSneaking(false);
    }

    /**
     * Leaves the actions and speedScale as they are; only the two keys and the movement values are
     * cleared.
     */
    public void stopMovement() {
        setSneaking(false);
        setSprinting(false);
        forward = 0.0F;
        strafing = 0.0F;
    }

    /**
     * Cancels a turn still in flight. The look methods below turn at once, so there never is
     * one and this has nothing to do.
     */
    public void stopInterpolation() { }

    // ---- looking ----

    public void look(final float yaw, final float pitch) {
        // % keeps the sign, so a yaw of -450 becomes -90. The pitch goes through method_15363 with
        // bounds -90 and 90.
        player.method_36456(yaw % 360.0F);
        player.method_36457(class_3532.method_15363(pitch, -90.0F, 90.0F));
    }

    public void look(final class_2350 direction) {
        switch (direction) {
            case field_11036 -> look(player.method_36454(), -90.0F); // up
            case field_11033 -> look(player.method_36454(), 90.0F); // down
            // Horizontal directions use method_10144 as the yaw, with a level pitch.
            default -> look(direction.method_10144(), 0.0F);
        }
    }

    public void lookAt(final class_243 target) {
        final class_243 eye = player.method_33571();
        // The angles are measured from the eye position, which is where the target rays start.
        final float[] a = BotMath.getAngles(eye.field_1352, eye.field_1351, eye.field_1350,
                target.field_1352, target.field_1351, target.field_1350);
        look(a[0], a[1]);
    }

    public void turn(final float yaw, final float pitch) {
        // Adds to the current angles; look then reduces the yaw and bounds the pitch.
        look(player.method_36454() + yaw, player.method_36455() + pitch);
    }

    /** Selects hotbar slot 1 to 9 (as typed); other numbers are ignored. */
    public void setSlot(final int slot) {
        if (slot >= 1 && slot <= 9) player.method_31548().method_61496(slot - 1);
    }

    // ---- actions ----

    /** Replaces the running action of this type. */
    public void start(final ActionType type, final Action action) {
        // The old action is released after the new one is stored. Replacing a JUMP therefore
        // leaves the flag off until the new action fires, and replacing a USE clears the cooldown.
        final Action old = actions.put(type, action);
        if (old != null) release(type);
    }

    public void stop(final ActionType type) {
        // Release runs only if an action of that type was running.
        if (actions.remove(type) != null) release(type);
    }

    public void stopAll() {
        // Every running type is released before the map is cleared. Movement is then stopped, but
        // speedScale is kept.
        for (final ActionType type : actions.keySet()) release(type);
        actions.clear();
        stopMovement();
    }

    public void copyFrom(final BotPlayerActionPack other) {
        // stopAll first releases this pack's own actions so none of them lingers. The actions are
        // copied with their timing, and sneaking and sprinting go through their setters so the
        // player's flags follow.
        stopAll();
        other.actions.forEach((type, action) -> actions.put(type, action.copy()));
        forward = other.forward;
        strafing = other.strafing;
        speedScale = other.speedScale;
        setSneaking(other.sneaking);
        setSprinting(other.sprinting);
    }

    /**
     * Called after each move with the distance actually moved. Walking into a one-block step
     * while on the ground, as auto-jump does for a client, makes the next tick jump.
     */
    public void updateAutoJump(final float movedX, final float movedZ) {
        autoJump = false;
        if (forward == 0.0F && strafing == 0.0F || !player.method_24828() || player.method_5715()) return;
        final double yaw = Math.toRadians(player.method_36454());
        // Rotates the input into world axes by the yaw. e.g. yaw 0 with forward 1 gives wx 0, wz
        // 1; yaw 90 gives wx -1, wz 0.
        final double wx = strafing * Math.cos(yaw) - forward * Math.sin(yaw);
        final double wz = forward * Math.cos(yaw) + strafing * Math.sin(yaw);
        // Equals the input's length, which is never zero here because the early return leaves
        // forward or strafing non-zero.
        final double len = Math.sqrt(wx * wx + wz * wz);
        // Still making headway in the wanted direction: nothing in the way.
        if ((movedX * wx + movedZ * wz) / len > 0.01) return;
        // Probes half the player's width plus half a block ahead of its centre, along the wanted
        // direction, at foot height.
        final double ahead = player.method_17681() / 2.0 + 0.5;
        final class_2338 step = class_2338.method_49637(player.method_23317() + wx / len * ahead,
                player.method_23318(), player.method_23321() + wz / len * ahead);
        // Only a one-block step counts: solid at foot level, with both blocks above it clear.
        autoJump = solid(step) && !solid(step.method_10084()) && !solid(step.method_10084().method_10084());
    }

    /** One tick of input: fires the due actions, then sets the movement keys. */
    public void onUpdate() {
        // The auto-jump flag lasts one tick; it is cleared here, before any JUMP action can set it
        // again in the same update.
        if (packJumped) {
            packJumped = false;
            player.method_6100(false);
        }
        if (autoJump) {
            autoJump = false;
            packJumped = true;
            player.method_6100(true);
        }
        if (useCooldown > 0) useCooldown--;
        // removeIf drops finished actions while iterating. A done action is released one tick
        // after its last firing.
        actions.entrySet().removeIf(e -> {
            final Action action = e.getValue();
            if (action.done) {
                // Finished on the last tick; its effect had that tick to take hold.
                release(e.getKey());
                return true;
            }
            if (action.tick()) fire(e.getKey(), action);
            else if (e.getKey() == ActionType.JUMP) player.method_6100(false);
            return false;
        });
        // A real player's own keys are left alone unless the pack is moving it, or stopped
        // moving it since the last tick.
        final boolean driving = forward != 0.0F || strafing != 0.0F;
        // A BotPlayer always has its movement fields written, even when they are zero.
        if (!driving && !drove && !(player instanceof BotPlayer)) return;
        drove = driving;
        // e.g. speedScale 1 while sneaking and with method_6115 holding gives 1 × 0.3 × 0.2 = 0.06
        // of the full input.
        final float vel = speedScale * (sneaking ? 0.3F : 1.0F) * (player.method_6115() ? 0.2F : 1.0F);
        player.field_6250 = forward * vel;
        player.field_6212 = strafing * vel;
    }

    private void fire(final ActionType type, final Action action) {
        // While method_7325 holds, only JUMP takes effect, but the other actions still count their
        // firings.
        if (player.method_7325() && type != ActionType.JUMP) return;
        switch (type) {
            case JUMP -> player.method_6100(true);
            case USE -> use();
            case ATTACK -> attack(action.continuous);
            case DROP_ITEM -> player.method_7290(false);
            case DROP_STACK -> player.method_7290(true);
            case SWAP_HANDS -> {
                // The off-hand stack is read first so it survives being overwritten on the next
                // line.
                final class_1799 off = player.method_6079();
                player.method_6122(class_1268.field_5810, player.method_6047());
                player.method_6122(class_1268.field_5808, off);
            }
            case SWING -> player.method_6104(class_1268.field_5808);
        }
    }

    /** What letting go of the key does. */
    private void release(final ActionType type) {
        switch (type) {
            case JUMP -> player.method_6100(false);
            case USE -> {
                // Clearing the cooldown lets the next USE action act on its very first tick.
                useCooldown = 0;
                if (player.method_6115()) player.method_6075();
            }
            case ATTACK -> {
                miningPos = null;
                miningProgress = 0.0F;
            }
            default -> { }
        }
    }

    private void use() {
        // No new use starts while the cooldown runs or while method_6115 holds.
        if (useCooldown > 0 || player.method_6115()) return;
        final class_3965 block = blockTarget();
        final class_1297 entity = entityTarget(block);
        // Each hand is tried in class_1268.values() order. Per hand it tries the block, only when
        // no entity stands in front of it, then the entity, then the item alone. The first one
        // whose result reports method_23665 swings that hand, starts the cooldown and ends the
        // use.
        for (final class_1268 hand : class_1268.values()) {
            final class_1799 stack = player.method_5998(hand);
            boolean done = block != null && entity == null
                    && player.field_13974.method_14262(player, player.method_51469(), stack, hand, block).method_23665();
            done = done || entity != null && player.method_7287(entity, hand).method_23665();
            done = done || player.field_13974.method_14256(player, player.method_51469(), stack, hand).method_23665();
            if (done) {
                player.method_6104(hand);
                useCooldown = USE_COOLDOWN;
                return;
            }
        }
    }

    /**
     * held is the action's continuous flag, so only a continuous ATTACK waits for a full charge.
     */
    private void attack(final boolean held) {
        final class_3965 block = blockTarget();
        final class_1297 entity = entityTarget(block);
        // The main hand swings on every attack firing, whether or not anything is hit.
        player.method_6104(class_1268.field_5808);
        if (entity != null) {
            // A held key hits again only once the attack is fully charged.
            if (!held || player.method_7261(0.5F) >= 1.0F) player.method_7324(entity);
            miningPos = null;
            return;
        }
        if (block == null) {
            miningPos = null;
            return;
        }
        final class_2338 pos = block.method_17777();
        // Aiming at a different block restarts the progress from zero.
        if (!pos.equals(miningPos)) {
            miningPos = pos;
            miningProgress = 0.0F;
        }
        final class_2680 state = player.method_51469().method_8320(pos);
        // Each firing adds 1 when method_68878 holds, else the value from method_26165. e.g. at
        // 0.25 per firing, the block breaks on the fourth firing.
        miningProgress += player.method_68878() ? 1.0F : state.method_26165(player, player.method_51469(), pos);
        if (miningProgress >= 1.0F) {
            player.field_13974.method_14266(pos);
            miningPos = null;
            miningProgress = 0.0F;
        }
    }

    /** The first block with a shape along the look ray within block reach, or null. */
    private class_3965 blockTarget() {
        final class_243 eye = player.method_33571();
        final class_243 dir = player.method_5720();
        // last starts as the eye's block, so the hit side can be worked out from the block the ray
        // was in just before.
        class_2338 last = class_2338.method_49638(eye);
        for (double d = 0.0; d <= BLOCK_REACH; d += 0.05) {
            final class_243 p = eye.method_1019(dir.method_1021(d));
            final class_2338 pos = class_2338.method_49638(p);
            // A sample in the same block as the previous one is skipped, except the first, so the
            // eye's own block is tested.
            if (pos.equals(last) && d > 0.0) continue;
            if (!player.method_51469().method_8320(pos).method_26218(player.method_51469(), pos).method_1110()) {
                // The hit side comes from the unit offset between the hit block and the block
                // before it.
                final class_2350 side = class_2350.method_10142(last.method_10263() - pos.method_10263(),
                        last.method_10264() - pos.method_10264(), last.method_10260() - pos.method_10260());
                // The last argument is true only when the hit is at distance 0, that is, the eye
                // is inside the shape.
                return new class_3965(p, side, pos, d == 0.0);
            }
            last = pos;
        }
        return null;
    }

    /** The nearest entity the look ray passes through within reach, in front of block. */
    private class_1297 entityTarget(final class_3965 block) {
        final class_243 eye = player.method_33571();
        final class_243 dir = player.method_5720();
        // Entities behind the targeted block are out of reach: the reach is cut to the block hit's
        // distance, capped at 3.
        final double reach = block == null ? ENTITY_REACH : Math.min(ENTITY_REACH, block.method_17784().method_1022(eye));
        // The box spanning the ray, grown by 1, pre-selects the candidates, so the stepping below
        // tests only a few entities.
        final class_238 swept = new class_238(eye, eye.method_1019(dir.method_1021(reach))).method_1014(1.0);
        final java.util.List<class_1297> near = player.method_51469().method_8335(player, swept, e -> !e.method_7325() && e.method_5805());
        // The candidates are tested at each step from the eye outward, so the first box the ray
        // enters, the nearest along it, is returned.
        for (double d = 0.0; d <= reach; d += 0.05) {
            final class_243 p = eye.method_1019(dir.method_1021(d));
            for (final class_1297 e : near) {
                final class_238 box = e.method_5829();
                if (p.field_1352 >= box.field_1323 && p.field_1352 <= box.field_1320 && p.field_1351 >= box.field_1322
                        && p.field_1351 <= box.field_1325 && p.field_1350 >= box.field_1321 && p.field_1350 <= box.field_1324) {
                    return e;
                }
            }
        }
        return null;
    }

    private boolean solid(final class_2338 pos) {
        // This tests the method_26220 shape, while blockTarget tests method_26218.
        return !player.method_51469().method_8320(pos).method_26220(player.method_51469(), pos).method_1110();
    }
}
