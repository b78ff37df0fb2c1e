package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;
import tellarix.util.WebDetect;

/**
 * Chorus-eat escape. When the bot is webbed and boxed in, eat a Chorus Fruit so it teleports out.
 * Only used when trapped, and not again until a cooldown after each eat.
 */
public final class ChorusEscapeController {
    /**
     * A side counts when either the block at feet height or the block above it is solid.
     */
    private static final int BOX_SIDES = 3;      // ≥3 of the 4 horizontal neighbours solid = caged
    private static final int EAT_WINDUP = 16;    // server eat window (~0.8s)
    private static final int COOLDOWN = 60;      // don't re-eat while still in the lock

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private boolean eating = false;
    private int eatTicks = 0;
    private int cooldown = 0;

    public ChorusEscapeController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    public void reset() {
        // Item use is stopped only if this controller began the eat.
        if (eating && bot.method_6115()) bot.method_6021();
        eating = false;
        eatTicks = 0;
    }

    /** Returns true while the eat sequence is in progress (owns the tick). */
    public boolean tick() {
        // The cooldown counts down every tick, even during an eat, but it is only set when an eat
        // ends.
        if (cooldown > 0) cooldown--;

        if (eating) {
            BotCommands.stopMoving(server, botName);
            if (++eatTicks >= EAT_WINDUP) {
                class_1799 held = bot.method_6047();
                // If the held item changed during the windup, nothing is consumed, yet the
                // cooldown still starts.
                if (held.method_31574(class_1802.field_8233)) {
                    try {
                        held.method_7910(bot.method_51469(), bot);
                    } catch (Exception e) {
                        // If the call throws, one fruit is removed without its effect.
                        held.method_7934(1); // fallback: just consume it
                    }
                }
                if (bot.method_6115()) bot.method_6021();
                eating = false;
                eatTicks = 0;
                cooldown = COOLDOWN;
                return false; // released — normal movement resumes
            }
            // Use is re-issued whenever it stopped before the windup ended.
            if (!bot.method_6115()) {
                bot.field_13974.method_14256(bot, bot.method_51469(), bot.method_6047(), class_1268.field_5808);
            }
            return true;
        }

        if (cooldown > 0) return false;
        // The escape is opt-in per bot through its settings.
        if (!EffectiveSettings.of(botName).chorusEscape()) return false;
        if (!isTrapped()) return false;

        int slot = findChorusSlot();
        if (slot < 0) return false;

        class_1661 inv = bot.method_31548();
        // The fruit is moved to the hotbar and selected before it is used with the main hand.
        InventoryUtils.select(inv, InventoryUtils.moveToHotbarSafe(inv, slot));
        BotCommands.stopMoving(server, botName);
        if (bot.method_6115()) bot.method_6021();
        bot.field_13974.method_14256(bot, bot.method_51469(), inv.method_7391(), class_1268.field_5808);
        eating = true;
        eatTicks = 0;
        return true;
    }

    /** Trapped: in cobweb AND boxed in by ≥3 solid walls horizontally. */
    private boolean isTrapped() {
        class_1937 level = bot.method_51469();
        class_2338 feet = bot.method_24515();
        if (!WebDetect.touchingWeb(bot)) return false;
        int blocked = 0;
        for (class_2338 n : new class_2338[]{feet.method_10095(), feet.method_10072(),
                feet.method_10078(), feet.method_10067()}) {
            if (isSolid(level, n) || isSolid(level, n.method_10084())) blocked++;
        }
        return blocked >= BOX_SIDES;
    }

    private static boolean isSolid(class_1937 level, class_2338 p) {
        // Any non-empty collision shape counts as solid, so partial blocks also count.
        return !level.method_8320(p).method_26220(level, p).method_1110();
    }

    private int findChorusSlot() {
        class_1661 inv = bot.method_31548();
        // Only indices 0–35 are searched.
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8233)) return i;
        }
        return -1;
    }
}
