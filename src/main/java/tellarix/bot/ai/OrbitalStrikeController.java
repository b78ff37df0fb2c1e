package tellarix.bot.ai;

import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.compat.McCompat;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * Fires orbital-strike blaze rods (named cannon rods, Orbital+ mode rods and
 * plain aim/self rods) at the combat target. After a cast the bot either runs
 * away from the strike point, confirms an Orbital+ shot, or stands still
 * blocking with a shield.
 */
public final class OrbitalStrikeController {
    /**
     * Clicks fall on phase ticks 4 and 8, and tick 12 ends the cycle if the rod still carries a
     * mode. With CONFIRM_TRIES 2, that is at most two follow-up clicks.
     */
    private static final int CONFIRM_DELAY = 4;
    private static final int CONFIRM_TRIES = 2;
    /**
     * The shield is held for this many ticks, then the phase returns to IDLE.
     */
    private static final int SURVIVE_TICKS = 60;
    /** Post-cast cooldown before another shot is considered. */
    private static final int COOLDOWN = 200;

    /**
     * A shot is tried only while the target distance is within [minDist, maxDist], both ends
     * inclusive. runTicks > 0 sends the bot into RUN after firing.
     */
    private enum Kind {
        // Named cannon rods and plain aim/self rods.
        STEPAN_AIM(0, 40, 0, false), STEPAN_SELF(0, 10, 0, false), NUKE(32, 64, 110, true),
        WITHER_NUKE(32, 64, 80, false), STAB(12, 64, 40, true), ARROW(6, 48, 0, true),
        WOLF(6, 48, 0, true),
        // Orbital+ rods (OrbitalMode in the item's custom data).
        OPLUS_NUKE(48, 96, 100, false), OPLUS_STAB(12, 96, 40, false),
        OPLUS_RAILGUN(8, 64, 0, false), OPLUS_WOLF(0, 24, 0, false);

        final double minDist;
        final double maxDist;
        final int runTicks; // >0 = after firing, run away from the strike for this long
        final boolean overworldOnly;

        Kind(double minDist, double maxDist, int runTicks, boolean overworldOnly) {
            this.minDist = minDist; this.maxDist = maxDist;
            this.runTicks = runTicks; this.overworldOnly = overworldOnly;
        }

        /**
         * Only STEPAN_SELF is unaimed. It skips the line-of-sight check, keeps the current yaw and
         * is the only kind that ends in SURVIVE.
         */
        boolean aimed() { return this != STEPAN_SELF; }

        /** Kinds aimed at the entity itself; the other aimed kinds aim at the
         *  ground under the target. */
        boolean atEntity() { return this == STEPAN_AIM || this == OPLUS_RAILGUN; }
    }

    /**
     * CONFIRM, SURVIVE and RUN take over tick() until they end; a new shot is only considered from
     * IDLE.
     */
    private enum Phase { IDLE, CASTING, CONFIRM, SURVIVE, RUN }

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private Phase phase = Phase.IDLE;
    private int phaseTick = 0;
    private int cooldown = 0;
    private int runTicks = 0;
    private class_243 strikePos = null;

    // Orbital+ rods get follow-up confirm clicks.
    private Kind confirmKind = null;
    private class_1309 confirmTarget = null;
    private int confirmTries = 0;

    public OrbitalStrikeController(class_3222 bot, MinecraftServer server) {
        this.bot = bot; this.server = server;
        this.botName = bot.method_5820();
    }

    public boolean isActive() {
        // True in every phase except IDLE.
        return phase != Phase.IDLE;
    }

    public void reset() {
        // Releases the shield only if survive raised it, and stops the RUN movement. cooldown is
        // kept, so a reset does not allow an immediate second shot.
        if (phase == Phase.SURVIVE && bot.method_6115()) bot.method_6021();
        if (phase == Phase.RUN) BotCommands.stopMoving(server, botName);
        strikePos = null; confirmKind = null; confirmTarget = null;
        phase = Phase.IDLE; phaseTick = 0;
    }

    /** Per-tick hook. Returns true when it handled behaviour this tick. */
    public boolean tick(class_1309 target, double dist) {
        // The countdown runs during the follow-up phases too, so COOLDOWN is measured from the
        // shot, not from the end of RUN or SURVIVE.
        if (cooldown > 0) cooldown--;

        if (phase == Phase.SURVIVE) return tickSurvive();
        if (phase == Phase.RUN)     return tickRun();
        if (phase == Phase.CONFIRM) return tickConfirm();

        if (target == null || !target.method_5805() || cooldown > 0) return false;

        int slot = findOrbitalRodSlot();
        if (slot < 0) return false;
        // The rod is the first orbital rod in slots 0 to 35.
        Kind kind = kindOf(bot.method_31548().method_5438(slot));
        boolean aimed = kind.aimed();

        // Some kinds only work in the overworld.
        if (kind.overworldOnly
                && bot.method_51469().method_27983() != class_1937.field_25179) {
            return false;
        }
        if (dist < kind.minDist || dist > kind.maxDist) return false;
        if (aimed && !bot.method_6057(target)) return false;

        // The rod is put in the hotbar, selected and the bot stopped before aiming, so the cast
        // comes from a standing bot facing the chosen point.
        int hot = InventoryUtils.moveToHotbarSafe(bot.method_31548(), slot);
        InventoryUtils.select(bot.method_31548(), hot);
        BotCommands.stopMoving(server, botName);
        aimAt(kind, target);

        class_1799 rod = bot.method_6047();
        // If the selected stack is not a blaze rod, no use is sent. The cooldown and the phase
        // change below still apply.
        if (rod.method_31574(class_1802.field_8378)) {
            McCompat.swing(bot, class_1268.field_5808);
            bot.field_13974.method_14256(bot, bot.method_51469(), rod, class_1268.field_5808);
        }
        cooldown = COOLDOWN;

        // Orbital+ rods go through the confirm clicks; the rest go straight
        // on to run / survive.
        if (orbitalPlusMode(bot.method_6047()) != null) {
            phase = Phase.CONFIRM; phaseTick = 0;
            confirmKind = kind; confirmTarget = target; confirmTries = 0;
            return true;
        }
        return afterFire(kind, target);
    }

    /** Picks the phase that follows a shot. */
    private boolean afterFire(Kind kind, class_1309 target) {
        boolean aimed = kind.aimed();
        if (kind.runTicks > 0) {
            // strikePos is the target position at firing time and is never refreshed; RUN flees
            // from that fixed point.
            phase = Phase.RUN; runTicks = kind.runTicks; strikePos = target.method_73189();
            return true;
        }
        // aimed kinds need no survive window
        if (aimed) return true;
        // Only STEPAN_SELF gets here. Aimed kinds with runTicks 0 return above and stay in IDLE,
        // held off only by the cooldown.
        phase = Phase.SURVIVE; phaseTick = 0;
        return true;
    }

    // Confirm clicks spaced CONFIRM_DELAY ticks apart, kept aimed at the target.
    private boolean tickConfirm() {
        // phaseTick is 0 on entry, so the first CONFIRM tick counts as 1.
        phaseTick++;
        BotCommands.stopMoving(server, botName);
        class_1309 target = confirmTarget; Kind kind = confirmKind;
        class_1799 rod = bot.method_6047();
        // Returning false here lets the caller run other behaviour on this tick.
        if (target == null || kind == null || !target.method_5805()
                || !rod.method_31574(class_1802.field_8378)) {
            phase = Phase.IDLE; confirmKind = null; confirmTarget = null; return false;
        }
        aimAt(kind, target);
        // Once the rod no longer carries an Orbital+ mode, the shot is done:
        // end the confirm cycle and let afterFire pick the next phase.
        if (orbitalPlusMode(rod) == null) {
            phase = Phase.IDLE; confirmKind = null; confirmTarget = null;
            return afterFire(kind, target);
        }
        // Ticks between clicks are still claimed, so the bot stays stopped and aimed.
        if (phaseTick % CONFIRM_DELAY != 0) return true;
        // Post-increment: tries 0 and 1 click, and the third due tick gives up.
        if (confirmTries++ >= CONFIRM_TRIES) {
            phase = Phase.IDLE; confirmKind = null; confirmTarget = null; return false;
        }
        McCompat.swing(bot, class_1268.field_5808);
        bot.field_13974.method_14256(bot, bot.method_51469(), rod, class_1268.field_5808);
        return true;
    }

    private boolean tickSurvive() {
        phaseTick++;
        BotCommands.stopMoving(server, botName);
        bot.method_5728(false);
        int shield = findShieldSlot();
        if (shield >= 0) {
            int sh = InventoryUtils.moveToHotbarSafe(bot.method_31548(), shield);
            InventoryUtils.select(bot.method_31548(), sh);
            // Pitch 90 looks straight down while the shield is raised; body yaw follows head yaw.
            bot.method_36457(90); bot.field_6241 = bot.method_36454();
            // The use starts only once; re-selecting the shield each tick keeps it in hand.
            if (!bot.method_6115()) bot.method_6019(class_1268.field_5808);
        }
        if (phaseTick >= SURVIVE_TICKS) {
            if (bot.method_6115()) bot.method_6021();
            phase = Phase.IDLE; phaseTick = 0; return false;
        }
        return true;
    }

    private boolean tickRun() {
        // Pre-decrement: runTicks 110 gives 109 ticks of running, and the 110th tick stops.
        if (--runTicks <= 0 || strikePos == null) {
            BotCommands.stopMoving(server, botName);
            phase = Phase.IDLE; strikePos = null; return false;
        }
        // Face directly away from the strike point and sprint forward.
        double dx = bot.method_23317() - strikePos.field_1352;
        double dz = bot.method_23321() - strikePos.field_1350;
        // dx and dz point from the strike to the bot, so this yaw faces away. Example: bot 10
        // blocks +z of the strike gives dx 0, dz 10 and yaw 0.
        float away = (float) Math.toDegrees(Math.atan2(-dx, dz));
        bot.method_36456(away); bot.field_6241 = away; bot.method_36457(0);
        bot.method_5728(true);
        BotCommands.setMovement(server, botName, 1f, 0f);
        return true;
    }

    private int findOrbitalRodSlot() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) if (isOrbitalRod(inv.method_5438(i))) return i;
        return -1;
    }

    /** A blaze rod carrying orbital-strike custom data. */
    private static boolean isOrbitalRod(class_1799 stack) {
        if (stack.method_7960() || !stack.method_31574(class_1802.field_8378)) return false;
        class_9279 data = stack.method_58694(class_9334.field_49628);
        if (data == null) return false;
        class_2487 tag = data.method_57461();
        // Cannon rod named by shot ("Nuke Shot", …).
        if (cannonRodName(stack, tag) != null) return true;
        // Orbital+ rod carrying OrbitalMode.
        if (orbitalPlusMode(tag) != null) return true;
        // Fallback: any stab/nuke-prefixed key.
        for (String key : tag.method_10541()) {
            String k = key.toLowerCase(Locale.ROOT);
            // Prefix match on lower-cased keys; the last test is already covered by neither of the
            // first two prefixes.
            if (k.startsWith("stab") || k.startsWith("nuke") || k.startsWith("c_nuke")) return true;
        }
        return false;
    }

    /**
     * Cannon rods are plain blaze rods marked Orbital_Cannon or wolf_cannon and
     * named by shot. Returns that name, or null when it isn't such a rod.
     */
    private static String cannonRodName(class_1799 stack, class_2487 tag) {
        // A rod needs both a marker key and one of the exact, case-sensitive names below.
        if (!(tag.method_10545("Orbital_Cannon") || tag.method_10545("wolf_cannon"))) return null;
        class_2561 name = stack.method_58694(class_9334.field_49631);
        if (name == null) return null;
        return switch (name.getString()) {
            case "Nuke Shot", "Stab Shot", "Law-Nuke Shot", "Wither Nuke Shot",
                 "Arrow Shot", "Wolf Rod" -> name.getString();
            default -> null;
        };
    }

    /**
     * An Orbital+ rod: a plain blaze rod whose custom data carries an
     * OrbitalMode id. Returns "nuke" / "stab" / "railgun" / "wolf", or null
     * when it isn't such a rod.
     */
    private static String orbitalPlusMode(class_1799 stack) {
        if (stack.method_7960() || !stack.method_31574(class_1802.field_8378)) return null;
        class_9279 data = stack.method_58694(class_9334.field_49628);
        return data == null ? null : orbitalPlusMode(data.method_57461());
    }

    private static String orbitalPlusMode(class_2487 tag) {
        // A missing key yields the default, which matches no mode, so the result is null.
        String m = tag.method_68564("OrbitalMode", "");
        return switch (m) { case "nuke", "stab", "railgun", "wolf" -> m; default -> null; };
    }

    private static Kind kindOf(class_1799 stack) {
        class_9279 data = stack.method_58694(class_9334.field_49628);
        // Without custom data an empty tag is used, so both lookups return null and the kind comes
        // from isAimRod.
        class_2487 tag = data == null ? new class_2487() : data.method_57461();
        String plus = orbitalPlusMode(tag);
        if (plus != null) return switch (plus) {
            case "nuke" -> Kind.OPLUS_NUKE; case "stab" -> Kind.OPLUS_STAB;
            // orbitalPlusMode returns only the four ids, so default here means "wolf".
            case "railgun" -> Kind.OPLUS_RAILGUN; default -> Kind.OPLUS_WOLF; };
        String cannon = cannonRodName(stack, tag);
        if (cannon != null) return switch (cannon) {
            case "Stab Shot" -> Kind.STAB; case "Wither Nuke Shot" -> Kind.WITHER_NUKE;
            case "Arrow Shot" -> Kind.ARROW; case "Wolf Rod" -> Kind.WOLF;
            // default covers "Nuke Shot" and "Law-Nuke Shot".
            default -> Kind.NUKE; };
        return isAimRod(stack) ? Kind.STEPAN_AIM : Kind.STEPAN_SELF;
    }

    private static boolean isAimRod(class_1799 stack) {
        class_9279 data = stack.method_58694(class_9334.field_49628);
        if (data == null) return false;
        // Any key containing "aim" in any case marks an aim rod; otherwise the rod is a self rod.
        for (String k : data.method_57461().method_10541()) if (k.toLowerCase(Locale.ROOT).contains("aim")) return true;
        return false;
    }

    private int findShieldSlot() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) if (inv.method_5438(i).method_31574(class_1802.field_8255)) return i;
        return -1;
    }

    /** Point for a rod by kind: at the entity, at the ground under it, or
     *  level along the current facing. */
    private void aimAt(Kind kind, class_1309 target) {
        if (kind.atEntity()) faceEntity(target);
        else if (kind.aimed()) faceGroundAt(target);
        else faceCastForward();
    }

    /** Aim eye to eye at the entity. */
    private void faceEntity(class_1309 target) {
        double dx = target.method_23317() - bot.method_23317();
        double dy = target.method_23320() - bot.method_23320();
        double dz = target.method_23321() - bot.method_23321();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        // The floor on horizontal distance keeps the pitch finite when the target is straight
        // above or below. Pitch is negated because positive pitch looks down.
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.max(horiz, 0.001))));
        bot.field_6241 = bot.method_36454();
    }

    /** Aim from the eye at a spot 0.1 below the target's feet. */
    private void faceGroundAt(class_1309 target) {
        double dx = target.method_23317() - bot.method_23317();
        // Aiming 0.1 below the feet puts the look point inside the block under the target.
        double dy = (target.method_23318() - 0.1) - bot.method_23320();
        double dz = target.method_23321() - bot.method_23321();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.max(horiz, 0.001))));
        bot.field_6241 = bot.method_36454();
    }

    /** Keep the current yaw and look level. */
    private void faceCastForward() {
        // Unaimed rods keep the current yaw and only level the pitch.
        bot.method_36457(0);
        bot.field_6241 = bot.method_36454();
    }
}
