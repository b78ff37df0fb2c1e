package tellarix.util;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.bot.BotManager;
import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.platform.Internals;

/**
 * Typed command interface for bot player action packs.
 *
 * <p>Wires movement, block interaction and item control via the
 * {@link Internals} SPI. Movement commands are ignored while
 * {@code BotSettings.movementFrozen} is set.</p>
 */
public final class BotCommands {

    private BotCommands() {}

    /**
     * Null when no tracked bot has this name; every command below then does nothing.
     */
    private static BotPlayerActionPack getActionPack(final MinecraftServer server, final String botName) {
        class_3222 player = BotManager.resolveTrackedBotPlayer(server, botName);
        return player != null ? Internals.get().actionPack(player) : null;
    }

    /** Walk forward at full speed. */
    public static void moveForward(final MinecraftServer server, final String botName) {
        if (BotSettings.movementFrozen) return; // Suppress when frozen
        BotPlayerActionPack ap = getActionPack(server, botName);
        if (ap != null) ap.setForward(1.0F);
    }

    /** Walk backward at full speed. */
    public static void moveBackward(final MinecraftServer server, final String botName) {
        // Frozen movement drops the whole command; nothing is queued to run after unfreezing.
        if (BotSettings.movementFrozen) return;
        BotPlayerActionPack ap = getActionPack(server, botName);
        if (ap != null) ap.setForward(-1.0F);
    }

    /** Strafe left. */
    public static void moveLeft(final MinecraftServer server, final String botName) {
        if (BotSettings.movementFrozen) return;
        BotPlayerActionPack ap = getActionPack(server, botName);
        // Positive strafe is left and negative is right, mirroring the forward sign (1 forward, -1
        // backward).
        if (ap != null) ap.setStrafing(1.0F);
    }

    /** Strafe right. */
    public static void moveRight(final MinecraftServer server, final String botName) {
        if (BotSettings.movementFrozen) return;
        BotPlayerActionPack ap = getActionPack(server, botName);
        if (ap != null) ap.setStrafing(-1.0F);
    }

    /**
     * Set the speed multiplier applied to movement input. Not blocked by
     * the movement freeze.
     */
    public static void setSpeedScale(final MinecraftServer server, final String botName,
                                     final float scale) {
        // Unlike the move commands, this runs even while movementFrozen is set.
        BotPlayerActionPack ap = getActionPack(server, botName);
        if (ap != null) ap.setSpeedScale(scale);
    }

    /** Set both forward and strafe in one call. */
    public static void setMovement(final MinecraftServer server, final String botName,
                                    final float forward, final float strafe) {
        // While frozen neither axis changes, so this cannot zero one axis; use stopMoving, which
        // ignores the freeze.
        if (BotSettings.movementFrozen) return;
        BotPlayerActionPack ap = getActionPack(server, botName);
        if (ap != null) {
            ap.setForward(forward);
            ap.setStrafing(strafe);
        }
    }

    /** Stop all movement. */
    public static void stopMoving(final MinecraftServer server, final String botName) {
        // No freeze check, so movement can always be stopped while frozen.
        BotPlayerActionPack ap = getActionPack(server, botName);
        if (ap != null) ap.stopMovement();
    }

    /**
     * Cancel any in-flight look interpolation toward a target rotation.
     */
    public static void stopLookInterpolation(final MinecraftServer server, final String botName) {
        BotPlayerActionPack ap = getActionPack(server, botName);
        if (ap != null) ap.stopInterpolation();
    }

    /** Start or stop sprinting; starting is ignored while movement is frozen. */
    public static void setSprinting(final MinecraftServer server, final String botName,
                                       final boolean sprinting) {
        // Only starting is blocked; setSprinting(false) still passes while frozen so a sprint can
        // always be ended.
        if (BotSettings.movementFrozen && sprinting) return;
        BotPlayerActionPack ap = getActionPack(server, botName);
        if (ap != null) ap.setSprinting(sprinting);
    }

    /** Jump once. */
    public static void jumpOnce(final MinecraftServer server, final String botName) {
        // Jumping counts as movement and is suppressed while frozen.
        if (BotSettings.movementFrozen) return;
        BotPlayerActionPack ap = getActionPack(server, botName);
        if (ap != null) ap.start(BotPlayerActionPack.ActionType.JUMP, BotPlayerActionPack.Action.once());
    }

    /**
     * Attack once. Single swing.
     */
    public static void attackOnce(final MinecraftServer server, final String botName) {
        BotPlayerActionPack ap = getActionPack(server, botName);
        // Attack and use are not gated by the freeze.
        if (ap != null) ap.start(BotPlayerActionPack.ActionType.ATTACK, BotPlayerActionPack.Action.once());
    }

    /**
     * Start continuous mining. The bot keeps attacking until {@link #stopMining}
     * is called.
     */
    public static void mineContinuous(final MinecraftServer server, final String botName) {
        BotPlayerActionPack ap = getActionPack(server, botName);
        // Shares the ATTACK action type with attackOnce, so stopMining also stops a single attack.
        if (ap != null) ap.start(BotPlayerActionPack.ActionType.ATTACK, BotPlayerActionPack.Action.continuous());
    }

    /** Stop any in-progress mining. */
    public static void stopMining(final MinecraftServer server, final String botName) {
        BotPlayerActionPack ap = getActionPack(server, botName);
        if (ap != null) ap.stop(BotPlayerActionPack.ActionType.ATTACK);
    }

    /**
     * Hold the use button on the held item until {@link #stopUsingItem} is called.
     */
    public static void startUsingItem(final MinecraftServer server, final String botName) {
        BotPlayerActionPack ap = getActionPack(server, botName);
        if (ap != null) ap.start(BotPlayerActionPack.ActionType.USE, BotPlayerActionPack.Action.continuous());
    }

    /** Stop using the held item. */
    public static void stopUsingItem(final MinecraftServer server, final String botName) {
        BotPlayerActionPack ap = getActionPack(server, botName);
        if (ap != null) ap.stop(BotPlayerActionPack.ActionType.USE);
    }
}
