/*
 * Builds two command trees, "control" and "move", whose leaf commands all go through each(),
 * except "release", which goes through release(). Both first resolve the "bot" argument into
 * identity names with BotTargetArgument.runForEach. each() then looks up every name as a tracked
 * bot and fetches its action pack. On the first command for a bot it records the bot in the shared
 * MANUAL set and clears the pack. Then it applies the requested change and reports. release()
 * removes the flag and stops the pack, while isManual and forget let other code read or clear the
 * same set with the same lowercase keys.
 */
package tellarix.command;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2170;

import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.i18n.VexText;

/**
 * {@code /tellarix control <bot> …} — drive bots by hand through their
 * {@link BotPlayerActionPack}.
 *
 * <p>{@code <bot>} accepts a name or a target selector like every other bot command
 * (see {@link BotTargetArgument}), so one line can drive several bots at once.
 */
public final class ControlCli {

    /**
     * Bots currently under manual control. Stored lowercased; cleared by
     * {@code release} or {@link #forget}.
     */
    private static final Set<String> MANUAL = ConcurrentHashMap.newKeySet();

    private ControlCli() {
    }

    /** {@code true} while an operator has this bot on manual control. */
    public static boolean isManual(String botName) {
        // The emptiness check skips lowercasing when no bot is flagged; matching ignores case
        // because every key is lowercased with Locale.ROOT, so "Steve" and "STEVE" both test the
        // key "steve".
        return !MANUAL.isEmpty() && MANUAL.contains(botName.toLowerCase(java.util.Locale.ROOT));
    }

    /** Drop a bot's manual-control flag. */
    public static void forget(String botName) {
        // Uses the same lowercase key that each() stores, so the flag clears whatever case the
        // caller passes; an unflagged name changes nothing.
        MANUAL.remove(botName.toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Every leaf below reads the argument named "bot" through each() or release(), so this node's
     * name must stay "bot".
     */
    public static LiteralArgumentBuilder<net.minecraft.class_2168> control() {
        RequiredArgumentBuilder<net.minecraft.class_2168, BotTargetArgument.Target> bot =
                class_2170.method_9244("bot", BotTargetArgument.target()).suggests(BotTargetArgument.SUGGEST);
        // Movement verbs sit under a "move" literal here, while move() attaches the same subtree
        // straight to its own bot node.
        bot.then(moveDirs(class_2170.method_9247("move")));

        // Three forms share the "look" literal: "at" a position, an explicit yaw and pitch, and
        // one literal per direction added in the loop below.
        LiteralArgumentBuilder<net.minecraft.class_2168> look = class_2170.method_9247("look")
                .then(class_2170.method_9247("at").then(class_2170.method_9244("pos", net.minecraft.class_2277.method_9737()).executes(ctx -> {
                    // The position is read once per execution and the same value is applied to
                    // every matched bot.
                    net.minecraft.class_243 p = net.minecraft.class_2277.method_9736(ctx, "pos");
                    return each(ctx, "looks at a point", ap -> ap.lookAt(p));
                })))
                .then(class_2170.method_9244("yaw", FloatArgumentType.floatArg(-180f, 360f))
                        .then(class_2170.method_9244("pitch", FloatArgumentType.floatArg(-90f, 90f))
                                .executes(ctx -> {
                                    float y = FloatArgumentType.getFloat(ctx, "yaw");
                                    float p = FloatArgumentType.getFloat(ctx, "pitch");
                                    // Yaw is limited to -180..360 and pitch to -90..90 by the
                                    // argument types; both reach look(y, p) exactly as typed.
                                    return each(ctx, "looks " + y + " " + p, ap -> ap.look(y, p));
                                })));
        // Each iteration captures its own d and n, so every generated literal applies its own
        // direction and reports its own name.
        for (net.minecraft.class_2350 d : net.minecraft.class_2350.values()) {
            String n = d.method_15434();
            look.then(class_2170.method_9247(n).executes(ctx -> each(ctx, "looks " + n, ap -> ap.look(d))));
        }
        bot.then(look);

        // Turns are relative yaw offsets in degrees with no pitch change: left -90, right +90,
        // back 180.
        bot.then(class_2170.method_9247("turn")
                .then(class_2170.method_9247("left").executes(ctx ->
                        each(ctx, "turns left", ap -> ap.turn(-90f, 0f))))
                .then(class_2170.method_9247("right").executes(ctx ->
                        each(ctx, "turns right", ap -> ap.turn(90f, 0f))))
                .then(class_2170.method_9247("back").executes(ctx ->
                        each(ctx, "turns around", ap -> ap.turn(180f, 0f)))));

        // Each call attaches a literal with once, continuous, interval and stop children; see
        // action().
        action(bot, "jump", BotPlayerActionPack.ActionType.JUMP);
        action(bot, "use", BotPlayerActionPack.ActionType.USE);
        action(bot, "attack", BotPlayerActionPack.ActionType.ATTACK);
        action(bot, "drop", BotPlayerActionPack.ActionType.DROP_ITEM);
        action(bot, "dropstack", BotPlayerActionPack.ActionType.DROP_STACK);
        action(bot, "swaphands", BotPlayerActionPack.ActionType.SWAP_HANDS);
        action(bot, "swing", BotPlayerActionPack.ActionType.SWING);

        // The argument limits the slot to 1..9, and that number goes to setSlot as typed.
        bot.then(class_2170.method_9247("hotbar").then(class_2170.method_9244("slot", IntegerArgumentType.integer(1, 9)).executes(ctx -> {
            int s = IntegerArgumentType.getInteger(ctx, "slot");
            return each(ctx, "holds hotbar slot " + s, ap -> ap.setSlot(s));
        })));
        bot.then(class_2170.method_9247("sneak").executes(ctx ->
                each(ctx, "sneaks", ap -> ap.setSneaking(true))));
        bot.then(class_2170.method_9247("unsneak").executes(ctx ->
                each(ctx, "stops sneaking", ap -> ap.setSneaking(false))));
        bot.then(class_2170.method_9247("sprint").executes(ctx ->
                each(ctx, "sprints", ap -> ap.setSprinting(true))));
        bot.then(class_2170.method_9247("unsprint").executes(ctx ->
                each(ctx, "stops sprinting", ap -> ap.setSprinting(false))));
        // This stops all actions but leaves the bot flagged in MANUAL; only release clears the
        // flag.
        bot.then(class_2170.method_9247("stop").executes(ctx ->
                each(ctx, "stops everything", BotPlayerActionPack::stopAll)));

        // Gives the bot back to its AI and stops its action pack.
        bot.then(class_2170.method_9247("release")
                .executes(ControlCli::release));

        // The bot node already has all its children, so attaching it here yields the finished
        // tree.
        return class_2170.method_9247("control").then(bot);
    }

    /**
     * {@code /tellarix move <bot> …} — plain locomotion, with the same targeting as
     * {@code control}.
     */
    public static LiteralArgumentBuilder<net.minecraft.class_2168> move() {
        // This goes through each() too, so "/tellarix move" also puts a bot under manual control.
        return class_2170.method_9247("move").then(
                moveDirs(class_2170.method_9244("bot", BotTargetArgument.target()).suggests(BotTargetArgument.SUGGEST)));
    }

    /** The four movement verbs + {@code stop}, generic over the parent node. */
    private static <T extends com.mojang.brigadier.builder.ArgumentBuilder<net.minecraft.class_2168, T>>
    T moveDirs(T node) {
        // Forward and backward set the forward axis to 1 and -1; left and right set strafing to 1
        // and -1.
        return node
                .then(class_2170.method_9247("forward").executes(ctx -> each(ctx, "moves forward", ap -> ap.setForward(1f))))
                .then(class_2170.method_9247("backward").executes(ctx -> each(ctx, "moves backward", ap -> ap.setForward(-1f))))
                .then(class_2170.method_9247("left").executes(ctx -> each(ctx, "moves left", ap -> ap.setStrafing(1f))))
                .then(class_2170.method_9247("right").executes(ctx -> each(ctx, "moves right", ap -> ap.setStrafing(-1f))))
                .then(class_2170.method_9247("stop").executes(ctx -> each(ctx, "stops moving", BotPlayerActionPack::stopMovement)));
    }

    /** once / continuous / interval / stop for one action type. */
    private static void action(com.mojang.brigadier.builder.ArgumentBuilder<net.minecraft.class_2168, ?> bot,
                               String name, BotPlayerActionPack.ActionType type) {
        // The bare literal and "once" start the same one-shot action, so "jump" and "jump once"
        // behave alike; interval ticks are limited to 1..72000.
        bot.then(class_2170.method_9247(name)
                .executes(ctx -> each(ctx, name + " (once)",
                        ap -> ap.start(type, BotPlayerActionPack.Action.once())))
                .then(class_2170.method_9247("once").executes(ctx -> each(ctx, name + " (once)",
                        ap -> ap.start(type, BotPlayerActionPack.Action.once()))))
                .then(class_2170.method_9247("continuous").executes(ctx -> each(ctx, name + " (held)",
                        ap -> ap.start(type, BotPlayerActionPack.Action.continuous()))))
                .then(class_2170.method_9247("interval")
                        .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(1, 72000)).executes(ctx -> {
                            int t = IntegerArgumentType.getInteger(ctx, "ticks");
                            // For example, "attack interval 20" reports "attack every 20 ticks"
                            // and starts Action.interval(20).
                            return each(ctx, name + " every " + t + " ticks",
                                    ap -> ap.start(type, BotPlayerActionPack.Action.interval(t)));
                        })))
                .then(class_2170.method_9247("stop").executes(ctx ->
                        each(ctx, "stops " + name, ap -> ap.stop(type)))));
    }

    /** Applies {@code act} to each matched bot's action pack, reporting misses. {@return count} */
    private static int each(CommandContext<net.minecraft.class_2168> ctx,
                            String what, java.util.function.Consumer<BotPlayerActionPack> act) {
        net.minecraft.class_2168 src = ctx.getSource();
        net.minecraft.server.MinecraftServer server = src.method_9211();
        // runForEach passes identity names, so each name is looked up again as a tracked bot; a
        // matched player who is not a tracked bot gets the "No bot named" message instead of an
        // action.
        return BotTargetArgument.runForEach(ctx, "bot", name -> {
            net.minecraft.class_3222 p = tellarix.bot.BotManager.resolveTrackedBotPlayer(server, name);
            if (p == null) {
                src.method_9213(VexText.literal("[TellaRix] No bot named '§e" + name + "§r'."));
                return;
            }
            BotPlayerActionPack ap = tellarix.platform.Internals.get().actionPack(p);
            // A missing action pack skips that bot silently, yet runForEach still counts it in the
            // total it returns.
            if (ap == null) return;
            // The first command on a bot marks it as manually controlled, clears
            // whatever its pack was doing and announces the takeover.
            if (MANUAL.add(p.method_5820().toLowerCase(java.util.Locale.ROOT))) {
                // Set.add returns false for a bot already flagged, so stopAll runs only on the
                // first command; after "forward", a later "jump continuous" keeps the bot moving
                // while it jumps.
                ap.stopAll();
                src.method_9226(() -> VexText.literal("[TellaRix] " + p.method_5820()
                        + " is under manual control (§e/tellarix control " + p.method_5820()
                        + " release§r gives it back to its AI)."), false);
            }
            // The action comes after the takeover reset; if it ran first, stopAll would cancel the
            // action just requested.
            act.accept(ap);
            // Keep the head turned with the body.
            p.method_5847(p.method_36454());
            // Feedback is sent once per bot, with the broadcast flag set to false.
            src.method_9226(() -> VexText.literal("[TellaRix] " + p.method_5820() + " " + what + "."), false);
        });
    }

    /** Give a bot back to its own AI (stops whatever it was driven to do). */
    private static int release(CommandContext<net.minecraft.class_2168> ctx) {
        net.minecraft.class_2168 src = ctx.getSource();
        net.minecraft.server.MinecraftServer server = src.method_9211();
        return BotTargetArgument.runForEach(ctx, "bot", name -> {
            net.minecraft.class_3222 p = tellarix.bot.BotManager.resolveTrackedBotPlayer(server, name);
            // When the bot no longer resolves, the typed name is used, so a flag left behind for a
            // departed bot can still be cleared.
            String n = p != null ? p.method_5820() : name;
            // The result of remove picks the message below; an online bot's pack is stopped
            // whether or not it was flagged.
            boolean was = MANUAL.remove(n.toLowerCase(java.util.Locale.ROOT));
            if (p != null) {
                tellarix.fakeplayer.bot.BotPlayerActionPack ap =
                        tellarix.platform.Internals.get().actionPack(p);
                if (ap != null) ap.stopAll();
            }
            // Each matched name produces its own message, so releasing several bots reports on
            // each one.
            src.method_9226(() -> VexText.literal(was
                    ? "[TellaRix] " + n + " is back on its AI."
                    : "[TellaRix] " + n + " was not under manual control."), false);
        });
    }
}
