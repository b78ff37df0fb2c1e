/*
 * When idle and out of totems or golden apples, tick picks a source: the ender chest if it is
 * allowed, carried and its inventory holds kit, otherwise a carried kit shulker. With a target
 * nearer than SAFE_DIST it throws a pearl instead. Otherwise it finds a free spot beside the bot
 * and runs PLACE, TAKE and, for a shulker only, BREAK, one step per tick. TAKE moves one stack a
 * tick through takeOne, which ShulkerRaidController also calls. tryPackLoot, kept apart from these
 * phases, steers the bot to the nearest kit item on the ground and gives up on a drop not reached
 * within LOOT_TICKS.
 */
package tellarix.bot.ai;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2480;
import net.minecraft.class_2627;
import net.minecraft.class_3222;
import net.minecraft.class_9288;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.compat.McCompat;
import tellarix.util.BotCommands;

/**
 * Refills the fighting kit (totems, golden apples, pearls, crystals and the like) when it runs out:
 * places a carried ender chest ({@code enderChestRegear}) or a carried shulker box holding kit
 * ({@code shulkerRegear}) beside itself, takes the kit out, and mines a shulker box back up. With a
 * target near it first pearls away (so restocking is never done in the target's face), and once
 * started it runs to the end. Idle, {@link #tryPackLoot} walks to kit lying on the ground.
 */
final class RestockController {
    /** Closer than this, the target is pearled away from before restocking. */
    static final double SAFE_DIST = 12.0;
    /** A restock ends after this many ticks in any case. */
    private static final int MAX_TICKS = 120;
    /** Ticks between restock attempts. */
    private static final int COOLDOWN = 100;
    /** A loot drop not reached in this many ticks is skipped. */
    private static final int LOOT_TICKS = 200;

    /** Consumable kit: worth carrying, worth restocking, never decluttered. */
    private static final Set<class_1792> KIT = Set.of(class_1802.field_8288, class_1802.field_8463,
            class_1802.field_8367, class_1802.field_8634, class_1802.field_8301, class_1802.field_8281,
            class_1802.field_23141, class_1802.field_8801, class_1802.field_8287, class_1802.field_8639,
            class_1802.field_49098, class_1802.field_8107, class_1802.field_8786, class_1802.field_8436,
            class_1802.field_8574, class_1802.field_8466);

    private enum Phase { IDLE, PLACE, TAKE, BREAK }

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private final EnderPearlController pearls;
    /**
     * Drops given up on, left out of tryPackLoot's search; the set is emptied once it holds more
     * than 64.
     */
    private final Set<UUID> skippedLoot = new HashSet<>();
    private Phase phase = Phase.IDLE;
    /**
     * True when restocking from a shulker box and false for the ender chest. It decides what PLACE
     * uses, where TAKE reads from and what follows TAKE.
     */
    private boolean shulker;
    /**
     * The spot the container goes into; null while idle.
     */
    private class_2338 spot;
    private int ticks = 0;
    private int cooldown = 0;
    /**
     * The drop currently being walked to. lootTicks counts calls spent on it and restarts whenever
     * the nearest drop changes.
     */
    private UUID lootId;
    private int lootTicks = 0;

    RestockController(class_3222 bot, MinecraftServer server, EnderPearlController pearls) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
        this.pearls = pearls;
    }

    /**
     * Empty stacks never count. Besides KIT items, any block item whose block is a shulker box
     * counts, so boxes are collected and taken out too.
     */
    static boolean isRestockWorthy(class_1799 stack) {
        if (stack.method_7960()) return false;
        return KIT.contains(stack.method_7909())
                || (stack.method_7909() instanceof class_1747 bi && bi.method_7711() instanceof class_2480);
    }

    /** Out of totems or golden apples: the two a fight cannot go on without. */
    static boolean shortOfKit(int totems, int apples) {
        // For example, 3 totems and 0 apples is short, and so is 0 totems with any number of
        // apples.
        return totems == 0 || apples == 0;
    }

    boolean isExecuting() {
        return phase != Phase.IDLE;
    }

    /** @param target the current target, or null when idle */
    boolean tick(class_1309 target) {
        if (cooldown > 0) cooldown--;
        class_1937 level = bot.method_51469();
        if (phase == Phase.IDLE) {
            // Apples here are the sum of two item counts. Starting is refused while any cooldown
            // remains after this tick's decrement.
            if (cooldown > 0 || !shortOfKit(GearUse.count(bot, class_1802.field_8288),
                    GearUse.count(bot, class_1802.field_8463) + GearUse.count(bot, class_1802.field_8367))) return false;
            EffectiveSettings es = EffectiveSettings.of(botName);
            // The ender chest counts only when it is carried and the bot's ender inventory already
            // holds kit. When both sources are possible the chest wins, because shulker is set to
            // !chest.
            boolean chest = es.enderChestRegear() && GearUse.find(bot, class_1802.field_8466) >= 0
                    && hasKit(bot.method_7274());
            int box = es.shulkerRegear() ? GearUse.find(bot, RestockController::kitShulker) : -1;
            if (!chest && box < 0) return false;
            if (target != null && target.method_5805() && bot.method_5739(target) < SAFE_DIST) {
                // Too close to stop: pearl away and restock once clear.
                cooldown = 10;
                return es.useEnderPearl() && pearls.tryThrow(target);
            }
            // With no free spot the cooldown is still unset, so the start is tried again next
            // tick.
            spot = freeSpot(level);
            if (spot == null) return false;
            shulker = !chest;
            phase = Phase.PLACE;
            ticks = 0;
            cooldown = COOLDOWN;
        }
        // The counter starts on the start tick itself, so MAX_TICKS of 120 bounds PLACE, TAKE and
        // BREAK together.
        if (++ticks > MAX_TICKS) {
            reset();
            return false;
        }
        switch (phase) {
            case PLACE -> {
                // Both paths use the item on the block below spot, the one freeSpot found solid. A
                // failure ends the restock.
                boolean placed = shulker ? GearUse.hold(bot, GearUse.find(bot, RestockController::kitShulker))
                        && GearUse.useHeldOn(bot, spot.method_10074(), class_2350.field_11036)
                        : GearUse.useOn(bot, class_1802.field_8466, spot.method_10074(), class_2350.field_11036);
                if (!placed) { reset(); return false; }
                // Arrow cases do not fall through, so TAKE runs on the next tick.
                phase = Phase.TAKE;
            }
            case TAKE -> {
                // For a shulker, the block entity at spot is the source. For the ender chest, the
                // block must stand at spot and items come from the bot's own ender inventory.
                // Anything else there ends the restock.
                class_1263 from = shulker ? (level.method_8321(spot) instanceof class_2627 be ? be : null)
                        : (level.method_8320(spot).method_27852(class_2246.field_10443) ? bot.method_7274() : null);
                if (from == null) { reset(); return false; }
                GearUse.look(bot, class_243.method_24953(spot));
                // One stack a tick, as a player would shift-click them out.
                if (!takeOne(bot, from)) {
                    if (shulker) phase = Phase.BREAK;
                    else reset();
                }
            }
            case BREAK -> {
                GearUse.look(bot, class_243.method_24953(spot));
                // Mining goes on each tick until spot reads as air, then stops and resets.
                if (level.method_8320(spot).method_26215()) {
                    BotCommands.stopMining(server, botName);
                    reset();
                } else {
                    BotCommands.mineContinuous(server, botName);
                }
            }
            default -> { }
        }
        return true;
    }

    /** Idle: walks to the nearest kit lying within the loot radius. True while walking. */
    boolean tryPackLoot() {
        EffectiveSettings es = EffectiveSettings.of(botName);
        if (!es.pickupLoot()) return false;
        // The search keeps live drops that pass the further drop check, are not skipped and are
        // restock-worthy, within the configured radius.
        List<class_1542> drops = bot.method_51469().method_8390(class_1542.class,
                bot.method_5829().method_1014(es.lootPackRadius()),
                it -> it.method_5805() && !it.method_6977() && !skippedLoot.contains(it.method_5667())
                        && isRestockWorthy(it.method_6983()));
        class_1542 best = null;
        for (class_1542 it : drops) {
            // Squared distances pick the nearest drop; on a tie the first in list order is kept.
            if (best == null || bot.method_5858(it) < bot.method_5858(best)) best = it;
        }
        if (best == null) return false;
        if (!best.method_5667().equals(lootId)) {
            lootId = best.method_5667();
            lootTicks = 0;
        }
        // With LOOT_TICKS of 200, a drop is chased for at most 200 calls before it is skipped.
        if (++lootTicks > LOOT_TICKS) {
            // Keeps the set small; a cleared drop may be tried once more.
            if (skippedLoot.size() > 64) skippedLoot.clear();
            skippedLoot.add(lootId);
            lootId = null;
            return false;
        }
        GearUse.look(bot, best.method_73189());
        bot.method_36457(0.0F);
        bot.method_5728(true);
        BotCommands.moveForward(server, botName);
        if (bot.field_5976 && bot.method_24828()) BotCommands.jumpOnce(server, botName);
        return true;
    }

    void reset() {
        // Mining is stopped here so an abandoned BREAK never leaves the dig running.
        if (phase == Phase.BREAK) BotCommands.stopMining(server, botName);
        phase = Phase.IDLE;
        spot = null;
        ticks = 0;
    }

    /** Moves one kit stack from the container into the bot's inventory; false when none moved. */
    static boolean takeOne(class_3222 bot, class_1263 from) {
        // The first worthy slot wins, and items that are not kit stay in the container.
        for (int i = 0; i < from.method_5439(); i++) {
            class_1799 s = from.method_5438(i);
            if (!isRestockWorthy(s)) continue;
            // The copy is what gets inserted; what is left of it afterwards is written back into
            // the slot.
            class_1799 moved = s.method_7972();
            // A failed insert returns false, which TAKE treats the same as having nothing left to
            // take.
            if (!bot.method_31548().method_7394(moved)) return false;
            // Whatever did not fit stays behind.
            from.method_5447(i, moved.method_7960() ? class_1799.field_8037 : moved);
            // The container is marked changed only after its slot has been rewritten.
            from.method_5431();
            return true;
        }
        return false;
    }

    private static boolean hasKit(class_1263 inv) {
        for (int i = 0; i < inv.method_5439(); i++) {
            if (isRestockWorthy(inv.method_5438(i))) return true;
        }
        return false;
    }

    /** A carried shulker box with kit in it. */
    private static boolean kitShulker(class_1799 stack) {
        // Reads the stored contents component of the box; a box without it, or without kit in it,
        // does not count.
        if (!(stack.method_7909() instanceof class_1747 bi) || !(bi.method_7711() instanceof class_2480)) return false;
        class_9288 box = stack.method_58694(class_9334.field_49622);
        return box != null && McCompat.nonEmptyItems(box).stream().anyMatch(RestockController::isRestockWorthy);
    }

    /** A free block beside the bot, on solid ground, to set the container on. */
    private class_2338 freeSpot(class_1937 level) {
        class_2338 feet = bot.method_24515();
        // The bot tries the neighbours of its feet block in the order of
        // class_2350.class_2353.field_11062. The first with two free blocks stacked and a solid
        // top underneath is chosen.
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            class_2338 p = feet.method_10093(dir);
            if (level.method_8320(p).method_26215() && level.method_8320(p.method_10084()).method_26215()
                    && level.method_8320(p.method_10074()).method_26206(level, p.method_10074(), class_2350.field_11036)) return p;
        }
        return null;
    }
}
