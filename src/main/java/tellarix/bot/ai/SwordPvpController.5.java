package tellarix.bot.ai;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2595;
import net.minecraft.class_2627;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3719;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import tellarix.EffectiveSettings;
import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.compat.McCompat;
import tellarix.stats.Stats;
import tellarix.team.TeamManager;
import tellarix.team.TeamTargetBalancer;
import tellarix.util.InventoryUtils;
import tellarix.util.MeleeWeaponGuard;

public class SwordPvpController {

    private final class_3222 bot;
    private final String botName;
    private final MinecraftServer server;
    private final PathFollower pathFollower;
    private final ArmorManager armorManager;
    private final HealingController healingController;
    private final BunnyHopController bunnyHopController;
    private final PredictionWebController predictionWebController;
    private final HeadWebController headWebController;

    private final MendingController mendingController;

    private final RestockController restockController;

    private final ShulkerRaidController shulkerRaidController;

    private class_1309 target;

    private int stanceStuckTicks = 0;
    private int consumableHeldTicks = 0;

    // Chests already looted, keyed by packed position.
    private final Set<Long> ffaLooted = new HashSet<>();
    private class_2338 ffaChestTarget;
    private int ffaRescanCooldown = 0;
    private int ffaLootCooldown = 0;
    private boolean ffaChestOpened = false;

    private float ffaChopProgress = 0f;

    private int ffaDropCooldown = 0;
    private final Set<UUID> ownJunkDrops = new HashSet<>();

    private UUID ffaPickupDropId = null;
    private int ffaPickupTicks = 0;

    // Per-chest claims: bot name to the tick the claim expires.
    private static final Map<Long, Map<String, Long>> ffaChestClaims = new ConcurrentHashMap<>();

    private volatile String revengeTargetName = null;

    private class_1309 revengeMobTarget = null;

    private class_1309 escortThreat = null;

    /**
     * Priority order: FFA loot mode, then an escort threat, then a forced attack target, then
     * revenge, then team mode or auto-targeting.
     */
    private class_1309 findTarget() {
        if (BotManager.isInFfaLootMode(botName)) return findFfaTarget(botName, EffectiveSettings.of(botName));
        if (escortThreat != null) return escortThreat;
        EffectiveSettings es = EffectiveSettings.of(botName);
        String forcedAttack = BotManager.getAttackTarget(botName);
        if (forcedAttack != null) {
            class_3222 forced = BotManager.resolvePlayerOrBotByName(server, forcedAttack);
            if (forced != null && forced.method_5805() && !forced.method_7325() && !(es.ignoreCreative() && forced.method_68878())
                    && forced != bot && !forced.method_5820().equals(botName)
                    && !TeamManager.isAlliedWithBot(botName, forced.method_5820())) {
                return forced;
            }
            // A forced target that is dead, a spectator, this bot, filtered as creative or allied
            // is dropped for good, not just skipped this tick.
            BotManager.clearAttackTarget(botName);
        }
        class_1309 lastHurtBy = bot.method_6065();
        if (lastHurtBy instanceof class_3222 lastAttacker && lastAttacker.method_5805() && !lastAttacker.method_7325()
                && !(es.ignoreCreative() && lastAttacker.method_68878())
                && lastAttacker != bot && !lastAttacker.method_5820().equals(botName)) {
            // Player attackers are remembered by name and mobs by reference. Both stay set after
            // the hit until something replaces or clears them.
            revengeTargetName = lastAttacker.method_5820();
        } else if (lastHurtBy != null && !(lastHurtBy instanceof class_3222) && lastHurtBy.method_5805()) {
            revengeMobTarget = lastHurtBy;
        }
        if (revengeTargetName != null && TeamManager.isAlliedWithBot(botName, revengeTargetName)) {
            revengeTargetName = null;
        }
        TeamManager.BotTeam team = TeamManager.getTeamForBot(botName);
        if (team != null) {
            if (team.isRevengeMode() && revengeTargetName != null) {
                class_3222 attacker = resolveRevenge(es);
                if (attacker != null) {

                    // While the team's pinned target is split across bots, the attacker is chosen
                    // only if shareOrCloser does not pick the shared target. Otherwise the team
                    // mode below decides.
                    class_3222 share = pinnedTarget(es, botName);
                    if (share != null && share != attacker && TeamTargetBalancer.isSplitTarget(server, team, attacker.method_5820())) {
                        if (shareOrCloser(share, attacker) != share) return attacker;
                    } else {
                        class_3222 near = nearestTeamTarget(team, es, botName);
                        if (near == null || near == attacker || !closerWins(attacker, near, true)) return attacker;
                    }
                }
            }
            if (team.isRevengeMode()) { class_1309 mob = resolveMobRevenge(); if (mob != null) return mob; }
            return switch (team.getMode()) {
                case ALL_PLAYERS -> nearestPlayer(null, es, botName);
                case SPECIFIC -> resolveSpecificTeamTarget(team, es, botName);
                case SPECIFIC_TEAMS -> shareOrCloser(pinnedTarget(es, botName), nearestFromTargetTeams(team.getName(), team.getTargetTeamNames(), es));
                case NONE -> es.autoTarget() ? findAutoTarget(es, botName) : null;
            };
        }
        if (es.revengeMode() && revengeTargetName != null) {
            class_3222 attacker = resolveRevenge(es);
            if (attacker != null) return attacker;
        }
        if (es.revengeMode()) { class_1309 mob = resolveMobRevenge(); if (mob != null) return mob; }
        if (es.autoTarget()) return findAutoTarget(es, botName);
        return null;
    }

    /**
     * Recovery runs when a consumable has been held for 50 ticks without use, or for 300 ticks in
     * total, while a live target exists. Both counters reset once either condition ends.
     */
    private void tickStanceWatchdog() {
        if (this.target == null || !this.target.method_5805()) {
            stanceStuckTicks = 0; consumableHeldTicks = 0; return;
        }
        class_1799 main = bot.method_6047();
        boolean consumableHeld = main.method_57826(class_9334.field_50075)
                || main.method_31574(class_1802.field_8574)
                || main.method_31574(class_1802.field_8287);
        if (!consumableHeld) { stanceStuckTicks = 0; consumableHeldTicks = 0; return; }
        consumableHeldTicks++;

        if (bot.method_6115()) stanceStuckTicks = 0; else stanceStuckTicks++;

        if (stanceStuckTicks < 50 && consumableHeldTicks < 300) return;

        TellaRix.LOGGER.warn("[TellaRix] '{}' wedged holding {} in combat ({} ticks idle, {} held) \u2014 forced recovery.",
                botName, main.method_7964().getString(), stanceStuckTicks, consumableHeldTicks);
        stanceStuckTicks = 0; consumableHeldTicks = 0;

        // The healing lockout of 80 ticks comes first, so the weapon equipped below is not swapped
        // straight back for the consumable.
        healingController.forceAbortWithLockout(80);

        mendingController.abortMending();

        predictionWebController.reset();
        headWebController.reset();

        MeleeWeaponGuard.ensureWeapon(bot);
    }

    /**
     * Players are scored by targetPriority and mobs by distance, and both compete on one scale
     * where the lowest score wins.
     */
    private class_1309 findAutoTarget(EffectiveSettings es, String botName) {
        String myName = botName;
        class_1297 best = null;
        double bestScore = Double.MAX_VALUE;

        if (es.targetPlayers() || es.targetBots()) {
            TeamManager.BotTeam myTeam = TeamManager.getTeamForBot(botName);
            for (class_3222 p : server.method_3760().method_14571()) {
                if (p.method_5805() && !p.method_7325() && !(es.ignoreCreative() && p.method_68878()) && p != bot && !p.method_5820().equals(myName) &&
                        !(myTeam != null && TeamManager.isAlliedWithBot(botName, p.method_5820()))) {
                    boolean isBot = McCompat.tags(p).contains("tellarix");
                    if (isBot ? !es.targetBots() : !es.targetPlayers()) continue;
                    double score = targetPriority(p);
                    if (score < bestScore) { bestScore = score; best = p; }
                }
            }
        }

        if (es.targetMobs() && bot.method_51469() instanceof class_3218 level) {
            List<class_1308> mobs = level.method_8390(class_1308.class, bot.method_5829().method_1014(64),
                candidate -> candidate.method_5805() && candidate instanceof class_1569);
            for (class_1308 mob : mobs) {
                double score = bot.method_5739(mob);

                // Prefer nearly dead hostiles.
                if (mob.method_6032() <= 6) score -= 10;
                if (score < bestScore) { bestScore = score; best = mob; }
            }
        }
        return (class_1309) best;
    }

    /**
     * In FFA mode the player and bot target filters are ignored. Any live, non-allied player other
     * than this bot may be chosen.
     */
    private class_1309 findFfaTarget(String botName, EffectiveSettings es) {
        class_1309 best = null;
        double bestScore = Double.MAX_VALUE;
        TeamManager.BotTeam myTeam = TeamManager.getTeamForBot(botName);
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!p.method_5805() || p.method_7325() || (es.ignoreCreative() && p.method_68878()) || p == bot
                    || p.method_5820().equals(botName)) continue;
            if (myTeam != null && TeamManager.isAlliedWithBot(botName, p.method_5820())) continue;
            double score = targetPriority(p);
            if (score < bestScore) { bestScore = score; best = p; }
        }
        return best;
    }

    /**
     * Armor counts whether it is worn or carried in the 36 main slots. A worn helmet, a carried
     * chestplate and a sword are enough.
     */
    private boolean ffaGeared() {
        class_1661 inv = bot.method_31548();
        boolean weapon = false;
        int armor = 0;
        for (class_1304 s : new class_1304[] {
                class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166 })
            if (!bot.method_6118(s).method_7960()) armor++;
        // Example: a worn helmet and a carried chestplate give 2 armor; with a sword, axe or mace
        // this counts as geared.
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960()) continue;
            WeaponSelector.WeaponType t = WeaponSelector.getType(st);
            if (t == WeaponSelector.WeaponType.SWORD || t == WeaponSelector.WeaponType.AXE || t == WeaponSelector.WeaponType.MACE) weapon = true;
            else if (ArmorEvaluator.isArmor(st)) armor++;
        }
        return weapon && armor >= 2;
    }

    /**
     * Runs one FFA loot step and returns true when that step used up the tick. It returns false
     * only when there is no chest to work on.
     */
    private boolean tickFfaLoot() {

        // The target is checked again every tick. A chest that was emptied, looted or replaced is
        // released and marked looted, so the scan never picks it again.
        if (ffaChestTarget != null && !isLootableChest(ffaChestTarget)) {
            releaseChest(true);
        }
        if (ffaChestTarget == null) {
            // After a scan finds nothing, the next one waits 10 ticks, so at most one scan in
            // every 11 ticks.
            if (ffaRescanCooldown > 0) { ffaRescanCooldown--; }
            else { ffaChestTarget = findNearestLootChest(); ffaRescanCooldown = 10; }
        }
        if (ffaChestTarget == null) return false;
        String myName = botName;
        long now = bot.method_51469().method_75260();
        // The claim is renewed every tick to expire 40 ticks from now. A bot that stops working a
        // chest loses its claim 40 ticks later without calling releaseChest.
        ffaChestClaims.computeIfAbsent(ffaChestTarget.method_10063(), k -> new ConcurrentHashMap<>()).put(myName, now + 40L);

        class_243 c = class_243.method_24953(ffaChestTarget);
        // Farther than 2.6 blocks from the chest centre, the bot only moves this tick. The chest
        // is not opened or looted until it is close.
        if (bot.method_73189().method_1022(c) > 2.6) {
            pathFollower.chase(c);
            bot.method_5728(true);
            bunnyHopController.tick(true);
            return true;
        }
        pathFollower.reset();
        lookAtChest(ffaChestTarget);

        // The chest is opened once per target. ffaChestOpened keeps every open paired with the
        // close in releaseChest.
        if (!ffaChestOpened) { setChestOpen(ffaChestTarget, true); ffaChestOpened = true; }

        maybeDeclutter();

        // With an axe in the inventory, chop the chest down instead of emptying it.
        int invAxe = findInvAxeSlot();
        if (invAxe >= 0) {
            class_1661 axInv = bot.method_31548();
            InventoryUtils.select(axInv, InventoryUtils.moveToHotbarSafe(axInv, invAxe));
            class_3218 chopLevel = bot.method_51469();
            float perTick = chopLevel.method_8320(ffaChestTarget)
                    .method_26165(bot, chopLevel, ffaChestTarget);
            // Below 0.025 per tick, breaking would take more than 40 ticks. In that case the bot
            // loots instead and the chop progress is dropped.
            if (perTick >= 0.025f) {
                McCompat.swing(bot, class_1268.field_5808);
                ffaChopProgress += perTick;
                if (ffaChopProgress >= 1.0f) {
                    // The position is kept because releaseChest clears ffaChestTarget. Releasing
                    // first also closes the chest and drops the claim before the block is broken.
                    class_2338 pos = ffaChestTarget;
                    releaseChest(true);
                    if (chopLevel.method_8651(pos, true, bot)) {
                        Stats.inc("blocks_mined");
                    }
                    ffaChopProgress = 0f;
                }
                return true;
            }
            ffaChopProgress = 0f;
        }

        // The 2-tick cooldown after each move means one stack is taken every third tick.
        if (ffaLootCooldown > 0) { ffaLootCooldown--; return true; }
        // An axe is taken before anything else, so on the next tick the chop branch above takes
        // over.
        if (lootAxeFromChest(ffaChestTarget)) { ffaLootCooldown = 2; return true; }
        if (lootOneStack(ffaChestTarget)) { ffaLootCooldown = 2; return true; }
        // Nothing could be moved, either because the chest is empty or because the inventory took
        // none of it. The chest is released as looted so it is not retried.
        releaseChest(true);
        return true;
    }

    /**
     * Returns the first axe in the 36 main slots, or -1 when there is none.
     */
    private int findInvAxeSlot() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++)
            if (WeaponSelector.getType(inv.method_5438(i)) == WeaponSelector.WeaponType.AXE) return i;
        return -1;
    }

    private boolean lootAxeFromChest(class_2338 pos) {
        class_2586 be = bot.method_51469().method_8321(pos);
        if (!(be instanceof class_1263 c)) return false;
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < c.method_5439(); i++) {
            class_1799 st = c.method_5438(i);
            if (st.method_7960() || WeaponSelector.getType(st) != WeaponSelector.WeaponType.AXE) continue;
            // The copy is offered to the inventory. If its count changed, the chest slot gets what
            // is left, or becomes empty when all of it moved. If the count did not change, nothing
            // fit and the next slot is tried.
            int before = st.method_7947();
            class_1799 moving = st.method_7972();
            inv.method_7394(moving);
            if (moving.method_7947() != before) {
                c.method_5447(i, moving.method_7960() ? class_1799.field_8037 : moving);
                c.method_5431();
                McCompat.swing(bot, class_1268.field_5808);
                return true;
            }
        }
        return false;
    }

    private void releaseChest(boolean markLooted) {
        if (ffaChestTarget == null) return;
        if (ffaChestOpened) { setChestOpen(ffaChestTarget, false); ffaChestOpened = false; }
        long key = ffaChestTarget.method_10063();
        Map<String, Long> claim = ffaChestClaims.get(key);
        // An empty claim map is removed so the shared map does not keep entries for chests nobody
        // holds.
        if (claim != null) { claim.remove(botName); if (claim.isEmpty()) ffaChestClaims.remove(key); }
        if (markLooted) ffaLooted.add(key);
        ffaChestTarget = null; ffaLootCooldown = 0; ffaChopProgress = 0f;
    }

    public void shutdown() {
        // On shutdown the chest is closed and unclaimed but not marked looted.
        releaseChest(false);
        restockController.reset();
        shulkerRaidController.reset();
    }

    private void setChestOpen(class_2338 pos, boolean open) {
        class_2586 be = bot.method_51469().method_8321(pos);
        if (!(be instanceof class_1263 container)) return;
        try {
            if (open) container.method_5435(bot);
            else container.method_5432(bot);
        } catch (Throwable ignored) {}
    }

    private boolean isChestLike(class_2586 be) {
        return be instanceof class_2595
                || be instanceof class_3719
                || be instanceof class_2627;
    }

    private boolean isEmptyContainer(class_1263 c) {
        for (int i = 0; i < c.method_5439(); i++)
            if (!c.method_5438(i).method_7960()) return false;
        return true;
    }

    private boolean isLootableChest(class_2338 pos) {
        if (ffaLooted.contains(pos.method_10063())) return false;
        class_2586 be = bot.method_51469().method_8321(pos);
        return isChestLike(be) && be instanceof class_1263 c && !isEmptyContainer(c);
    }

    private class_2338 findNearestLootChest() {
        if (!(bot.method_51469() instanceof class_3218 level)) return null;
        // A shift by 4 turns block coordinates into chunk coordinates. The loops then scan the 7x7
        // chunks around the bot.
        int cx = bot.method_24515().method_10263() >> 4, cz = bot.method_24515().method_10260() >> 4;
        class_2338 botPos = bot.method_24515();
        String myName = botName;
        long now = level.method_75260();
        class_2338 best = null;
        // The start value is squared, so the distances compared here are squared too. Chests 48
        // blocks or more away are never picked.
        double bestD = 48 * 48;
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            class_2818 chunk = level.method_14178().method_21730(cx + dx, cz + dz);
            if (chunk == null) continue;
            for (Map.Entry<class_2338, class_2586> e : chunk.method_12214().entrySet()) {
                class_2338 p = e.getKey();
                long key = p.method_10063();
                if (ffaLooted.contains(key)) continue;

                // Chests that three or more other bots already hold a live claim on are skipped.
                if (ffaOtherClaimants(key, now, myName) >= 3) continue;
                class_2586 be = e.getValue();
                if (!isChestLike(be) || !(be instanceof class_1263 c) || isEmptyContainer(c)) continue;
                double d = botPos.method_10262(p);
                if (d < bestD) { bestD = d; best = p.method_10062(); }
            }
        }
        return best;
    }

    private boolean lootOneStack(class_2338 pos) {
        class_2586 be = bot.method_51469().method_8321(pos);
        if (!(be instanceof class_1263 c)) return false;
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < c.method_5439(); i++) {
            class_1799 st = c.method_5438(i);
            if (st.method_7960()) continue;
            int before = st.method_7947();
            class_1799 moving = st.method_7972();
            inv.method_7394(moving);
            if (moving.method_7947() != before) {
                c.method_5447(i, moving.method_7960() ? class_1799.field_8037 : moving);
                c.method_5431();
                McCompat.swing(bot, class_1268.field_5808);
                armorManager.equipFromInventory();
                return true;
            }
        }
        return false;
    }

    private void lookAtChest(class_2338 pos) {
        class_243 eye = bot.method_33571();
        double dx = pos.method_10263() + 0.5 - eye.field_1352, dy = pos.method_10264() + 0.5 - eye.field_1351, dz = pos.method_10260() + 0.5 - eye.field_1350;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, horiz)));
        bot.field_6241 = bot.method_36454();
    }

    private boolean tickFfaPickup(boolean geared) {
        if (!EffectiveSettings.of(botName).pickupLoot()) return false;

        class_1542 drop = findNearbyDrop();
        if (drop == null) return false;

        // A geared bot gives up on drops while an enemy is within 8 blocks.
        if (geared && enemyWithin(8.0)) return false;

        // The 200-tick budget starts over whenever the nearest drop changes. A drop still out of
        // reach after 200 ticks is skipped.
        if (!drop.method_5667().equals(ffaPickupDropId)) { ffaPickupDropId = drop.method_5667(); ffaPickupTicks = 0; }
        if (++ffaPickupTicks > 200) { skipDrop(drop); ffaPickupDropId = null; ffaPickupTicks = 0; pathFollower.reset(); return false; }
        class_243 dpos = drop.method_73189();
        // Within 1.2 blocks the bot stops and waits for the pickup.
        if (bot.method_73189().method_1022(dpos) > 1.2) { pathFollower.chase(dpos, dpos); return true; }
        pathFollower.reset();

        maybeDeclutter();
        armorManager.equipFromInventory();
        return true;
    }

    private void maybeDeclutter() {
        if (ffaDropCooldown > 0) { ffaDropCooldown--; return; }
        if (bot.method_31548().method_7376() >= 0) return;
        // After a successful drop the next check waits 20 ticks; if nothing was dropped it waits
        // 100.
        ffaDropCooldown = ffaDropJunk() ? 20 : 100;
    }

    /**
     * Only the best-scoring item of each weapon type is kept. On equal scores the lowest slot
     * wins, because the compare is strict.
     */
    private boolean ffaDropJunk() {
        class_1661 inv = bot.method_31548();
        boolean dropped = false;
        EnumMap<WeaponSelector.WeaponType, Integer> bestSlot = new EnumMap<>(WeaponSelector.WeaponType.class);
        EnumMap<WeaponSelector.WeaponType, Double> bestScore = new EnumMap<>(WeaponSelector.WeaponType.class);

        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960()) continue;
            WeaponSelector.WeaponType t = WeaponSelector.getType(st);
            if (t == WeaponSelector.WeaponType.OTHER || t == WeaponSelector.WeaponType.EMPTY) continue;
            double sc = (t == WeaponSelector.WeaponType.MACE)
                    ? ItemEvaluator.scoreMace(st) : ItemEvaluator.scoreWeapon(st);
            Double prev = bestScore.get(t);
            if (prev == null || sc > prev) { bestScore.put(t, sc); bestSlot.put(t, i); }
        }

        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960()) continue;
            WeaponSelector.WeaponType t = WeaponSelector.getType(st);
            if (t == WeaponSelector.WeaponType.OTHER || t == WeaponSelector.WeaponType.EMPTY) continue;
            Integer keep = bestSlot.get(t);
            if (keep != null && keep != i) { tossSlot(i); dropped = true; }
        }

        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960() || !ArmorEvaluator.isArmor(st)) continue;
            class_1304 slot = ArmorEvaluator.getSlot(st);
            if (slot == null) continue;
            class_1799 worn = bot.method_6118(slot);
            // Carried armor that does not beat the piece worn in its slot is dropped, ties
            // included. Armor for an empty slot is kept.
            if (!worn.method_7960() && ArmorEvaluator.score(st) <= ArmorEvaluator.score(worn)) {
                tossSlot(i); dropped = true;
            }
        }

        // Only when nothing else went is a single stack that is not worth restocking dropped.
        if (!dropped) {
            for (int i = 0; i < 36; i++) {
                class_1799 st = inv.method_5438(i);
                if (st.method_7960() || RestockController.isRestockWorthy(st)) continue;
                tossSlot(i); dropped = true; break;
            }
        }
        return dropped;
    }

    private void skipDrop(class_1542 drop) {
        // Clearing the whole set once it passes 64 keeps it at 65 entries at most.
        if (ownJunkDrops.size() > 64) ownJunkDrops.clear();
        ownJunkDrops.add(drop.method_5667());
    }

    private void tossSlot(int slot) {
        class_1661 inv = bot.method_31548();
        class_1799 st = inv.method_5438(slot);
        if (st.method_7960()) return;
        // The slot is emptied before the drop, so the stack is never left both in the inventory
        // and on the ground.
        inv.method_5447(slot, class_1799.field_8037);
        class_1542 ent = McCompat.drop(bot, st, true, false);
        if (ent != null) {
            if (ownJunkDrops.size() > 64) ownJunkDrops.clear();
            ownJunkDrops.add(ent.method_5667());
        }

        McCompat.swing(bot, class_1268.field_5808);
    }

}
