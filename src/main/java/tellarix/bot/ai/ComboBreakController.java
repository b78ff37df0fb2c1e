package tellarix.bot.ai;

import java.util.Random;

import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;

/**
 * Combo-break countermeasures: when the bot is being combo'd
 * ({@link FightState#beingCombod()}), try to break the chain by ender-pearling away or,
 * on the cheap, jumping.
 *
 * <p>Difficulty gates how often a counter actually fires ({@code accuracy}). A local pearl
 * cooldown keeps this from pearl-spamming.
 */
final class ComboBreakController {
    /** Consecutive incoming combo hits before jumping is worth it. */
    private static final int JUMP_AT = 2;
    /** Consecutive incoming combo hits before the bot pearls away to reset. */
    private static final int PEARL_AT = 4;
    /** Ticks between jump counters. */
    private static final int JUMP_COOLDOWN = 12;
    /** Ticks between pearl counters. */
    private static final int PEARL_COOLDOWN = 60;
    /** A combo only warrants a counter while its last hit is this fresh. */
    private static final int CHAIN_FRESH_TICKS = 12;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private final Random rng = new Random();
    private int jumpCooldown = 0;
    private int pearlCooldown = 0;
    /** Chain length the pearl roll was last taken for (-1 = not yet), so one chain = one roll. */
    private int pearlRolledChain = -1;
    private int jumpRolledChain = -1;

    ComboBreakController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    void reset() {
        jumpCooldown = pearlCooldown = 0;
        pearlRolledChain = jumpRolledChain = -1;
    }

    /**
     * Decides whether to break an in-progress incoming combo. Jump fires from ground; the
     * pearl escape has no ground requirement.
     *
     * @return true if a pearl was thrown this tick
     */
    boolean tick(class_1309 target, FightState fightState, EffectiveSettings settings,
                 EnderPearlController pearls) {
        // Cooldowns count down before any early return, so they advance on every call.
        if (jumpCooldown > 0) jumpCooldown--;
        if (pearlCooldown > 0) pearlCooldown--;
        // When the chain fully ages out (beingCombod() went false), allow a fresh roll for the NEXT
        // combo — but do NOT reset mid-chain.
        if (!fightState.beingCombod()) { pearlRolledChain = -1; jumpRolledChain = -1; }
        if (target == null || !target.method_5805()) return false;
        if (!fightState.beingCombod()) return false;
        // Only counter while the last incoming hit is fresh.
        if (fightState.ticksSinceHitTaken() > CHAIN_FRESH_TICKS) return false;

        int chain = fightState.incomingComboHits();
        double accuracy = settings.difficultyParams().accuracy;

        // Ender-pearl to get away from a deep combo and reset; roll once per chain length.
        if (chain >= PEARL_AT && pearlCooldown == 0 && settings.useEnderPearl()
                && chain != pearlRolledChain) {
            pearlRolledChain = chain;
            if (rng.nextDouble() < accuracy) {
                // The cooldown is set before the throw, so a throw that fails still waits 60
                // ticks.
                pearlCooldown = PEARL_COOLDOWN;
                // If the throw fails, the jump counter below may still fire on this tick.
                if (pearls.tryThrow(target)) return true;
            }
        }

        // Cheap counter: jump to break the juggle (needs a grounded bot to leave the floor).
        if (chain >= JUMP_AT && jumpCooldown == 0 && bot.method_24828()
                && chain != jumpRolledChain) {
            jumpRolledChain = chain;
            if (rng.nextDouble() < accuracy) {
                jumpCooldown = JUMP_COOLDOWN;
                BotCommands.jumpOnce(server, botName);
            }
        }
        // A jump counter also returns false; only a thrown pearl returns true.
        return false;
    }
}
