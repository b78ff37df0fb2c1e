package tellarix.team;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_3222;

import tellarix.BotSettings;
import tellarix.DifficultyParams;
import tellarix.bot.BotManager;
import tellarix.bot.loadout.RandomGearConfig;
import tellarix.settings.TechniqueConfig;
import tellarix.stats.Stats;

/**
 * Static registry of bot teams. Every mutating and reading entry point is synchronized on the
 * class, so the TEAMS map, the roster sets and the lookup caches change together under one lock.
 */
public final class TeamManager {
    public enum TargetMode {
        NONE,
        ALL_PLAYERS,
        SPECIFIC,
        SPECIFIC_TEAMS
    }

    /**
     * One named team: bot and player rosters, targeting state, alliances, and per-team copies of
     * bot settings. The sets are changed only by TeamManager; the getters hand out unmodifiable
     * live views that show later changes.
     */
    public static final class BotTeam {
        private final String name;
        private final Set<String> botNames = new LinkedHashSet<>();
        private final Set<String> playerNames = new LinkedHashSet<>();
        private TargetMode mode = TargetMode.NONE;
        private final Set<String> targetNames = new LinkedHashSet<>();
        private final Set<String> targetTeamNames = new LinkedHashSet<>();
        // Alliance teams this team will not fight.
        private final Set<String> allies = new LinkedHashSet<>();
        // Balancer assignments: bot → player name (see TeamTargetBalancer).
        private final Map<String, String> botTargetAssignments = new HashMap<>();

        /**
         * Per-team revenge toggle (default on).
         */
        public volatile boolean revengeMode = true;

        public final TeamTactics tactics = new TeamTactics();

        // Team-wide bot values.
        public volatile String nameTagColour = "none";
        public volatile String teamSkin = "";
        public volatile String namePool = "";
        public volatile BotSettings.BridgeMode bridgeMode = BotSettings.BridgeMode.NINJA;
        public volatile double attackRange = 3.0;
        public volatile boolean equipArmor = true;
        public volatile boolean usePotions = true;
        public volatile boolean retreat = false;
        public volatile boolean useCobwebs = true;
        public volatile BotSettings.BunnyHopMode bunnyHopMode = BotSettings.BunnyHopMode.ON;
        public volatile boolean autoTarget = false;
        public volatile boolean targetPlayers = true;
        public volatile boolean targetBots = false;
        public volatile boolean targetMobs = false;
        public volatile BotSettings.Difficulty difficulty = BotSettings.Difficulty.PERFECT;
        public volatile DifficultyParams difficultyParams = DifficultyParams.forPreset(BotSettings.Difficulty.PERFECT);
        public volatile boolean useCarting = true;
        public volatile BotSettings.CartMode cartMode = BotSettings.CartMode.SMART;
        public volatile boolean ignoreCreative = true;
        public volatile boolean useEnderPearl = false;
        public volatile boolean pearlChasing = true;
        public volatile boolean botLeaveOnDeath = true;
        public volatile boolean useScaffolding = false;
        public volatile boolean chorusEscape = true;
        public volatile boolean fireEscape = false;
        public volatile boolean shulkerSteal = true;
        public volatile boolean spreadOut = BotSettings.spreadOut;
        public volatile boolean shulkerRegear = BotSettings.shulkerRegear;
        public volatile boolean enderChestRegear = BotSettings.enderChestRegear;
        public volatile boolean webEscape = true;
        public volatile boolean waterBucketClutch = true;
        public volatile boolean hitWeb = false;
        public volatile boolean pickupLoot = true;
        public volatile double buildUpMinHeight = 4.0;
        // Team-wide mobility / combat tuning.
        public volatile int botPing = 0;
        public volatile boolean doBlockExplosion = true;
            public volatile boolean speedNoJump = true;
        public volatile boolean maceTotem = true;
        public volatile boolean chaseSpread = true;
        public volatile boolean placeBlocksMoving = false;
        public volatile double lootPackRadius = 100.0;
            public volatile BotSettings.HealingMode healingMode = BotSettings.HealingMode.ADVANCED;
            public volatile BotSettings.OffhandPreference offhandPreference = BotSettings.OffhandPreference.AUTO;
            public volatile double offhandTotemHearts = 4.0;
            public volatile boolean strafeInCombo = true;
            public volatile BotSettings.CartDoctrine cartDoctrine = BotSettings.CartDoctrine.RELENTLESS;
            public volatile boolean useBows = true;
            public volatile boolean useOrbitalStrike = false;
            public volatile double retreatHealthHearts = 4.0;
            public volatile boolean wanderWhenIdle = false;
            public volatile boolean riptideAnywhere = false;
            public volatile boolean useElytraMace = true;
            public volatile boolean useElytraSpear = true;
            public volatile boolean useSpearDash = true;
            public volatile boolean useStunSlam = true;
            public volatile boolean useWebDrain = true;
            // Chance (percent) for Web Drain.
            public volatile int webDrainChance = 100;
            public volatile int jumpResetChance = 50;
            public volatile int counterStunChance = 30;
            public RandomGearConfig randomGearConfig = new RandomGearConfig();
            public volatile boolean shieldOnMaceDive = true;
            public volatile boolean fastShieldCooldown = false;
            public volatile boolean usePearlCatch = true;
            public volatile boolean elytraGlide = true;
            public volatile TechniqueConfig techniques = new TechniqueConfig();

        BotTeam(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Set<String> getBotNames() {
            return Collections.unmodifiableSet(botNames);
        }

        public Set<String> getPlayerNames() {
            return Collections.unmodifiableSet(playerNames);
        }

        public TargetMode getMode() {
            return mode;
        }

        public Set<String> getTargetNames() {
            return Collections.unmodifiableSet(targetNames);
        }

        public Set<String> getTargetTeamNames() {
            return Collections.unmodifiableSet(targetTeamNames);
        }

        public Set<String> getAllies() {
            return Collections.unmodifiableSet(allies);
        }

        public Map<String, String> getBotTargetAssignments() {
            return Collections.unmodifiableMap(botTargetAssignments);
        }

        public boolean isRevengeMode() {
            return revengeMode;
        }

        /**
         * The cached lower-case index mirrors botTargetAssignments, so every change to the map
         * must null it to force a rebuild.
         */
        void clearTargetAssignments() {
            botTargetAssignments.clear();
            assignmentIndex = null;
        }

        /**
         * Null bot or target names are ignored, so the map never holds a null key or value from
         * this path.
         */
        void setTargetAssignment(String botName, String targetPlayer) {
            if (botName == null || targetPlayer == null) {
                return;
            }
            botTargetAssignments.put(botName, targetPlayer);
            assignmentIndex = null;
        }

        // Lazily built lower-case index of botTargetAssignments; only usable when every key is ASCII.
        private Map<String, String> assignmentIndex;
        /**
         * Meaningful only after assignmentIndex has been built; false means the index is partial
         * and must not be trusted.
         */
        private boolean assignmentIndexAscii;

        /**
         * Case-insensitive lookup of a bot's assigned player. With keys {"Bot1" -> "PlayerA"} the
         * index holds {"bot1" -> "PlayerA"}, so "BOT1" finds "PlayerA". The caller must pass a
         * non-null botName.
         */
        String assignedTarget(String botName) {
            if (botTargetAssignments.isEmpty()) {
                return null;
            }
            if (assignmentIndex == null) {
                Map<String, String> idx = new HashMap<>();
                boolean ascii = true;
                for (Map.Entry<String, String> e : botTargetAssignments.entrySet()) {
                    String k = e.getKey();
                    if (k == null) {
                        continue;
                    }
                    // For non-ASCII text, toLowerCase(Locale.ROOT) and equalsIgnoreCase can
                    // disagree. One such key makes the whole index unusable, so building stops
                    // here and every lookup takes the linear scan.
                    if (!isAscii(k)) {
                        ascii = false;
                        break;
                    }
                    // Keys that differ only in case collapse to one entry. Which value wins
                    // follows HashMap iteration order, the same order the linear scan below would
                    // see.
                    idx.putIfAbsent(k.toLowerCase(Locale.ROOT), e.getValue());
                }
                assignmentIndex = idx;
                assignmentIndexAscii = ascii;
            }
            if (assignmentIndexAscii && isAscii(botName)) {
                return assignmentIndex.get(botName.toLowerCase(Locale.ROOT));
            }
            // Used when any key or the queried name has a character at or above 0x80.
            for (Map.Entry<String, String> e : botTargetAssignments.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(botName)) {
                    return e.getValue();
                }
            }
            return null;
        }
    }

    /**
     * True when every UTF-16 char is below 0x80. An empty string counts as ASCII.
     */
    private static boolean isAscii(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) >= 0x80) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keyed by the canonical stored name. getOrCreate resolves case-insensitively before
     * inserting, so no two keys here are equal ignoring case.
     */
    private static final Map<String, BotTeam> TEAMS = new LinkedHashMap<>();
            private static volatile long rosterVersion = 0;

    /**
     * A cached lookup result stamped with the roster version it was computed under. A null team
     * caches "not on any team" the same way.
     */
    private record TeamCacheEntry(long version, BotTeam team) {}

    /**
     * Keyed by the lower-cased real name. Entries are valid only while their version equals
     * rosterVersion.
     */
    private static final Map<String, TeamCacheEntry> teamForBotCache = new HashMap<>();

    private static final Map<String, TeamCacheEntry> teamForMemberCache = new HashMap<>();

    /** Soft cap on each cache map so they cannot grow without bound under heavy
     * bot churn — cleared wholesale when exceeded (rebuilt on demand). */
    private static final int MEMBER_CACHE_MAX = 512;

    // Non-normalized caches for exact-case lookups (avoids toLowerCase on hot paths).

    private static final Map<String, TeamCacheEntry> teamForBotExact = new HashMap<>();

    /**
     * Exact-case entries share the same TeamCacheEntry instance as the lower-cased cache, so one
     * version check covers both.
     */
    private static final Map<String, TeamCacheEntry> teamForMemberExact = new HashMap<>();

    /**
     * Must be called after any bot or player roster change; stale cache entries would otherwise
     * keep returning the old team. teamForMemberCache is not cleared here, because its entries
     * fail the version check and are rebuilt on the next lookup.
     */
    private static void bumpRosterVersion() {
        rosterVersion++;
        // Drop stale entries eagerly - each lookup re-validates by version anyway.
        teamForBotCache.clear();
        teamForBotExact.clear();
        teamForMemberExact.clear();
            }

    private TeamManager() {
    }

    /**
     * Resolve a (possibly case-stored) team name to its team.
     * Exact (already-canonical) match first, then a
     * case-insensitive fallback. Returns null when nothing matches.
     */
    private static BotTeam resolve(String name) {
        // Any lookup of a null name fails here instead of reaching the map.
        if (name == null) return null;
        BotTeam exact = TEAMS.get(name);
        if (exact != null) return exact;
        // Slow path ── case-insensitive scan, bounded by the (small) team count.
        for (BotTeam t : TEAMS.values()) {
            if (t.name.equalsIgnoreCase(name)) return t;
        }
        return null;
    }

    /**
     * Returns the canonical (stored) name for a team that's set
     * by a user-typed argument, or null if no team matches (case
     * insensitive). Centralized so command handlers don't
     * duplicate the lookup logic.
     */
    public static synchronized String canonicalName(String name) {
        BotTeam t = resolve(name);
        return t == null ? null : t.name;
    }

    /** True while teams are being loaded from disk (suppresses creation stats). */
    public static volatile boolean loadingFromDisk = false;

    /** Server reference used to trigger balance rebalancing on roster changes. */
    private static net.minecraft.server.MinecraftServer rebalanceServer;

    /**
     * Returns the existing team for any case variant of the name. Otherwise creates one stored
     * under the name exactly as given, which becomes its canonical name.
     */
    public static synchronized BotTeam getOrCreate(String name) {
        BotTeam existing = resolve(name);
        if (existing != null) return existing;
        // Creation is counted in Stats except while loadingFromDisk is set.
        return TEAMS.computeIfAbsent(name, n -> {
            if (!loadingFromDisk) Stats.inc("teams_created");
            BotTeam t = new BotTeam(n);
            // Seed every team setting from the matching global default so
            // a brand-new team starts as the current global baseline.
            t.bridgeMode = BotSettings.bridgeMode;
            t.attackRange = BotSettings.attackRange;
            t.equipArmor = BotSettings.equipArmor;
            t.usePotions = BotSettings.usePotions;
            t.retreat = BotSettings.retreat;
            t.useCobwebs = BotSettings.useCobwebs;
            t.bunnyHopMode = BotSettings.bunnyHopMode;
            t.autoTarget = BotSettings.autoTarget;
            t.targetPlayers = BotSettings.targetPlayers;
            t.targetBots = BotSettings.targetBots;
            t.targetMobs = BotSettings.targetMobs;
            t.difficulty = BotSettings.difficulty;
            t.difficultyParams = BotSettings.difficultyParams.copy();
            t.useCarting = BotSettings.useCarting;
            t.cartMode = BotSettings.cartMode;
            t.techniques = BotSettings.techniques.copy();
            t.ignoreCreative = BotSettings.ignoreCreative;
            t.useEnderPearl = BotSettings.useEnderPearl;
            t.pearlChasing = BotSettings.pearlChasing;
            // Unlike the other settings, this always starts true regardless of the global value.
            // nameTagColour, teamSkin and namePool keep their field defaults.
            t.botLeaveOnDeath = true;
            t.useScaffolding = BotSettings.useScaffolding;
            t.chorusEscape = BotSettings.chorusEscape;
            t.fireEscape = BotSettings.fireEscape;
            t.shulkerSteal = BotSettings.shulkerSteal;
            t.spreadOut = BotSettings.spreadOut;
            t.shulkerRegear = BotSettings.shulkerRegear;
            t.enderChestRegear = BotSettings.enderChestRegear;
            t.webEscape = BotSettings.webEscape;
            t.waterBucketClutch = BotSettings.waterBucketClutch;
            t.hitWeb = BotSettings.hitWeb;
            t.pickupLoot = BotSettings.pickupLoot;
            t.buildUpMinHeight = BotSettings.buildUpMinHeight;
            // Team mobility / combat tuning seeded from the global defaults.
            t.botPing = BotSettings.botPing;
            t.doBlockExplosion = BotSettings.doBlockExplosion;
            t.speedNoJump = BotSettings.speedNoJump;
            t.maceTotem = BotSettings.maceTotem;
            t.chaseSpread = BotSettings.chaseSpread;
            t.placeBlocksMoving = BotSettings.placeBlocksMoving;
            t.lootPackRadius = BotSettings.lootPackRadius;
                    t.healingMode = BotSettings.healingMode;
                    t.offhandPreference = BotSettings.offhandPreference;
                    t.offhandTotemHearts = BotSettings.offhandTotemHearts;
                    t.strafeInCombo = BotSettings.strafeInCombo;
                    t.cartDoctrine = BotSettings.cartDoctrine;
                t.useBows = BotSettings.useBows;
                t.useOrbitalStrike = BotSettings.useOrbitalStrike;
                t.retreatHealthHearts = BotSettings.retreatHealthHearts;
                t.wanderWhenIdle = BotSettings.wanderWhenIdle;
                t.riptideAnywhere = BotSettings.riptideAnywhere;
                t.useElytraMace = BotSettings.useElytraMace;
                t.useElytraSpear = BotSettings.useElytraSpear;
                t.useSpearDash = BotSettings.useSpearDash;
                t.useStunSlam = BotSettings.useStunSlam;
                t.useWebDrain = BotSettings.useWebDrain;
                t.webDrainChance = BotSettings.webDrainChance;
                t.jumpResetChance = BotSettings.jumpResetChance;
                t.counterStunChance = BotSettings.counterStunChance;
                t.randomGearConfig = BotSettings.randomGearConfig.copy();
                t.shieldOnMaceDive = BotSettings.shieldOnMaceDive;
                t.fastShieldCooldown = BotSettings.fastShieldCooldown;
                t.usePearlCatch = BotSettings.usePearlCatch;
                t.elytraGlide = BotSettings.elytraGlide;
            // Revenge toggle follows the global setting.
            t.revengeMode = BotSettings.revengeMode;
            return t;
        });
    }

    public static synchronized BotTeam get(String name) {
        return resolve(name);
    }

    public static synchronized boolean exists(String name) {
        return resolve(name) != null;
    }

    /**
     * Removes the team by its canonical key, then scrubs every ally and target-team reference to
     * it in the remaining teams. A team left in SPECIFIC_TEAMS with nothing to target falls back
     * to NONE.
     */
    public static synchronized void delete(String name) {
        BotTeam gone = resolve(name);
        if (gone == null) return;
        TEAMS.remove(gone.name);
        bumpRosterVersion();
        // Also drop any cross-team refs to the deleted team
        for (BotTeam t : TEAMS.values()) {
            t.allies.removeIf(s -> s.equalsIgnoreCase(gone.name));
            t.targetTeamNames.removeIf(s -> s.equalsIgnoreCase(gone.name));
            if (t.mode == TargetMode.SPECIFIC_TEAMS && t.targetTeamNames.isEmpty()) {
                t.mode = TargetMode.NONE;
            }
        }
    }

    public static synchronized List<BotTeam> allTeams() {
        return new ArrayList<>(TEAMS.values());
    }

    public static synchronized Set<String> teamNames() {
        return new LinkedHashSet<>(TEAMS.keySet());
    }

    /** True if {@code c} contains {@code query} ignoring case. */
    private static boolean containsIgnoreCase(Collection<String> c, String query) {
        if (query == null) return false;
        for (String s : c) {
            if (s != null && s.equalsIgnoreCase(query)) return true;
        }
        return false;
    }

    /** Removes every entry equal to {@code value} ignoring case. */
    private static void removeIgnoreCase(Set<String> set, String value) {
        if (value == null) return;
        set.removeIf(s -> s != null && s.equalsIgnoreCase(value));
    }

    public static synchronized boolean isMemberOfTeam(String teamName, String memberName) {
        BotTeam t = resolve(teamName);
        if (t == null || memberName == null) return false;
        return containsIgnoreCase(t.botNames, memberName)
                || containsIgnoreCase(t.playerNames, memberName);
    }

    /**
     * Replaces the team's bot roster. Null, blank and practice-bot names are dropped, names are
     * stripped, and case-insensitive duplicates keep the first spelling. The new members are then
     * removed from every other team, so each bot sits on at most one team.
     */
    public static synchronized void setTeamBots(String teamName, Collection<String> bots) {
        BotTeam team = getOrCreate(teamName);
        LinkedHashSet<String> clean = new LinkedHashSet<>();
        for (String b : bots) {
            if (b == null || b.isBlank()) continue;
            // Practice bots never become team members.
            if (BotManager.isPracticeBot(b)) continue;
            if (containsIgnoreCase(clean, b)) continue;
            clean.add(b.strip());
        }
        // Strip every name in our precomputed set out of every other team
        for (BotTeam t : TEAMS.values()) {
            if (t == team) continue;
            for (String bot : clean) removeIgnoreCase(t.botNames, bot);
        }
        team.botNames.clear();
        team.botNames.addAll(clean);
        bumpRosterVersion();
        // Rebalance after every roster change.
        if (rebalanceServer != null)
            TeamTargetBalancer.rebalance(rebalanceServer, team.name);
    }

    /**
     * Add {@code bots} to {@code teamName} WITHOUT touching the team's
     * existing members. Reuses {@link #setTeamBots} under the hood so
     * cross-team removal + rebalance trigger behave identically — the
     * only difference is we union with the current roster first.
     * Returns the number of names actually new to the team (after
     * case-insensitive dedupe).
     */
    public static synchronized int addBotsToTeam(String teamName, Collection<String> bots) {
        // The union starts from the current roster, so existing members and their casing are kept.
        // The result goes through setTeamBots for cleaning, cross-team removal and rebalance.
        BotTeam team = getOrCreate(teamName);
        LinkedHashSet<String> merged = new LinkedHashSet<>(team.botNames);
        int before = merged.size();
        for (String b : bots) {
            if (BotManager.isPracticeBot(b)) continue; // never join the permanent line-up
            if (containsIgnoreCase(merged, b)) continue;
            merged.add(b);
        }
        setTeamBots(teamName, merged);
        // The count is taken from the merged set before setTeamBots filters it. For a roster of 3
        // plus "a", "A" and "b", merged grows to 5 and 2 is returned.
        return merged.size() - before;
    }

    /**
     * Remove {@code bots} from {@code teamName}. Returns the number of
     * names actually removed (after case-insensitive matching). Triggers
     * a rebalance so target assignments referring to those names get
     * re-resolved.
     */
    public static synchronized int removeBotsFromTeam(String teamName, Collection<String> bots) {
        // An unknown team removes nothing and returns 0 without bumping the version or
        // rebalancing.
        BotTeam t = resolve(teamName);
        if (t == null) return 0;
        int before = t.botNames.size();
        for (String b : bots) removeIgnoreCase(t.botNames, b);
        bumpRosterVersion();
        if (rebalanceServer != null)
            TeamTargetBalancer.rebalance(rebalanceServer, t.name);
        return before - t.botNames.size();
    }

    /** Stores a reference to the running server so team roster changes
     * can automatically trigger a balance rebalance. */
    public static synchronized void setRebalanceServer(net.minecraft.server.MinecraftServer server) {
        rebalanceServer = server;
    }

    /**
     * Removes a single bot from every team roster and drops its target
     * assignments. Returns true if any roster changed.
     */
    public static synchronized boolean removeBotFromAllTeams(String botName) {
        if (botName == null || botName.isBlank()) return false;
        // The team must be looked up before the roster is edited; afterwards the bot no longer
        // maps to any team.
        BotTeam affected = getTeamForBot(botName);
        String realName = tellarix.nick.NickManager.realNameOf(botName);
        boolean changed = false;
        for (BotTeam t : TEAMS.values()) {
            int before = t.botNames.size();
            removeIgnoreCase(t.botNames, realName);
            if (t.botNames.size() != before) changed = true;
            // Also purge any balancer assignments that were
            // keyed to this name.
            if (t.botTargetAssignments.keySet().removeIf(k -> k != null && k.equalsIgnoreCase(realName))) {
                t.assignmentIndex = null;
            }
        }
        if (changed) bumpRosterVersion();
        // Only rebalance the bot's own team, and only when it is in
        // SPECIFIC mode with at least two target players.
        if (changed && affected != null && rebalanceServer != null) {
            boolean specific = affected.getMode() == TeamManager.TargetMode.SPECIFIC;

            if (specific && affected.getTargetNames().size() >= 2) {
                TeamTargetBalancer.rebalance(rebalanceServer, affected.getName());
            }
        }
        return changed;
    }

    /**
     * Convenience: the current target assignment for {@code botName}
     * (player name), or null when no assignment exists / the team is
     * not in SPECIFIC or SPECIFIC_TEAMS mode.
     */
    public static synchronized String getAssignedTarget(String botName) {
        // Assignments count only in SPECIFIC or SPECIFIC_TEAMS mode; in other modes any leftover
        // balancer entries are ignored.
        BotTeam team = getTeamForBot(botName);
        if (team == null) return null;
        if (team.getMode() != TargetMode.SPECIFIC && team.getMode() != TargetMode.SPECIFIC_TEAMS)
            return null;
        return team.assignedTarget(tellarix.nick.NickManager.realNameOf(botName));
    }

    /**
     * The player is removed from every team, including this one, before being added. This keeps a
     * player on one team and replaces an older casing with the one given.
     */
    public static synchronized void addPlayerToTeam(String teamName, String playerName) {
        // Remove from any other team first so invariant players-on-one-team holds
        for (BotTeam t : TEAMS.values()) removeIgnoreCase(t.playerNames, playerName);
        BotTeam team = getOrCreate(teamName);
        team.playerNames.add(playerName);
        bumpRosterVersion();
    }

    public static synchronized void removePlayerFromTeam(String teamName, String playerName) {
        BotTeam team = resolve(teamName);
        if (team == null || playerName == null) return;
        removeIgnoreCase(team.playerNames, playerName);
        bumpRosterVersion();
    }

    /**
     * Replaces the player roster with stripped, non-blank names, deduplicated case-insensitively.
     * Those players are first removed from every other team. A null collection empties the roster.
     */
    public static synchronized void setTeamPlayers(String teamName, Collection<String> players) {
        BotTeam team = getOrCreate(teamName);
        Set<String> previous = new LinkedHashSet<>(team.playerNames);
        LinkedHashSet<String> normalized = new LinkedHashSet<>();
        if (players != null) {
            for (String p : players) {
                if (p == null || p.isBlank()) continue;
                String trimmed = p.strip();
                if (!containsIgnoreCase(normalized, trimmed)) normalized.add(trimmed);
            }
        }
        for (BotTeam t : TEAMS.values()) {
            if (t == team) continue;
            for (String p : normalized) removeIgnoreCase(t.playerNames, p);
        }
        for (String old : previous) {
            if (!containsIgnoreCase(normalized, old)) {
                removeIgnoreCase(team.playerNames, old);
            }
        }
        team.playerNames.clear();
        team.playerNames.addAll(normalized);
        bumpRosterVersion();
    }

    /**
     * Finds the team whose bot roster contains the name, after NickManager.realNameOf. The
     * exact-case cache is tried first; a miss lower-cases the name and, if needed, scans TEAMS in
     * insertion order.
     */
    public static synchronized BotTeam getTeamForBot(String botName) {
        if (botName == null) return null;
        botName = tellarix.nick.NickManager.realNameOf(botName);
        // Fast-path: exact lookup.
        TeamCacheEntry exact = teamForBotExact.get(botName);
        if (exact != null && exact.version == rosterVersion) {
            return exact.team;
        }
        String key = botName.toLowerCase(Locale.ROOT);
        TeamCacheEntry cached = teamForBotCache.get(key);
        // Rebuild lookup only when the roster actually changed since this
        // entry was cached - the steady-state cost is one map lookup + version
        // compare instead of a full TEAMS scan.
        if (cached == null || cached.version != rosterVersion) {
            BotTeam found = null;
            for (BotTeam t : TEAMS.values()) {
                if (containsIgnoreCase(t.botNames, botName)) {
                    found = t;
                    break;
                }
            }
            // The check runs before the insert, so the lower-cased cache peaks at 513 entries.
            // Clearing the exact cache too avoids keeping entries whose shared lower-cased entry
            // has been dropped.
            if (teamForBotCache.size() > MEMBER_CACHE_MAX) { // bound to avoid unbounded bot churn growth
                teamForBotCache.clear();
                teamForBotExact.clear();
            }
            // A miss is cached as well, so repeated lookups of non-members skip the scan until the
            // roster version changes.
            cached = new TeamCacheEntry(rosterVersion, found);
            teamForBotCache.put(key, cached);
        }
        if (teamForBotExact.size() > MEMBER_CACHE_MAX) teamForBotExact.clear();
        teamForBotExact.put(botName, cached);
        return cached.team;
    }

    /**
     * Like getTeamForBot, but a player roster match counts too. Bot rosters are checked before
     * player rosters within each team.
     */
    public static synchronized BotTeam getTeamForMember(String memberName) {
        if (memberName == null) return null;
        memberName = tellarix.nick.NickManager.realNameOf(memberName);
        // Fast-path: exact lookup. Only fall through to the case-insensitive
        // scan on a miss so distinct-case entries each get their own key.
        TeamCacheEntry exact = teamForMemberExact.get(memberName);
        if (exact != null && exact.version == rosterVersion) {
            return exact.team;
        }
        String key = memberName.toLowerCase(Locale.ROOT);
        TeamCacheEntry cached = teamForMemberCache.get(key);
        if (cached == null || cached.version != rosterVersion) {
            BotTeam found = null;
            for (BotTeam t : TEAMS.values()) {
                if (containsIgnoreCase(t.botNames, memberName)
                        || containsIgnoreCase(t.playerNames, memberName)) {
                    found = t;
                    break;
                }
            }
            if (teamForMemberCache.size() > MEMBER_CACHE_MAX) {
                teamForMemberCache.clear();
                teamForMemberExact.clear();
            }
            cached = new TeamCacheEntry(rosterVersion, found);
            teamForMemberCache.put(key, cached);
        }
        if (teamForMemberExact.size() > MEMBER_CACHE_MAX) teamForMemberExact.clear();
        teamForMemberExact.put(memberName, cached);
        return cached.team;
    }

    /**
     * Returns true if {@code botName}'s team is either the same team
     * as {@code otherName}'s team OR allied with it.
     */
    public static synchronized boolean isAlliedWithBot(String botName, String otherName) {
        // The first name must be a rostered bot, while the second may be a bot or a player. An
        // unknown name on either side means not allied.
        BotTeam mine = getTeamForBot(botName);
        if (mine == null) return false;
        BotTeam theirs = getTeamForMember(otherName);
        if (theirs == null) return false;
        if (theirs.getName().equals(mine.getName())) return true;
        // Only this team's ally list is checked. The relationship is symmetric only when both
        // lists hold each other, as addAlliance keeps them but loadAllies does not.
        return containsIgnoreCase(mine.allies, theirs.getName());
    }

    /**
     * Adds {@code teamB} to {@code teamA}'s ally list AND mirrors
     * the inverse symmetric ally-add so a single call keeps the
     * relationship bidirectional. Returns true if anything
     * actually changed (false = already allied or team missing).
     */
    public static synchronized boolean addAlliance(String teamA, String teamB) {
        BotTeam a = resolve(teamA);
        BotTeam b = resolve(teamB);
        // A team cannot ally with itself, including through a different casing of its own name.
        if (a == null || b == null || a == b) return false;
        boolean changed = false;
        if (!containsIgnoreCase(a.allies, b.getName())) { a.allies.add(b.getName()); changed = true; }
        if (!containsIgnoreCase(b.allies, a.getName())) { b.allies.add(a.getName()); changed = true; }
        return changed;
    }

    /** Reverse of {@link #addAlliance} ── removes both directions. */
    public static synchronized boolean removeAlliance(String teamA, String teamB) {
        BotTeam a = resolve(teamA);
        BotTeam b = resolve(teamB);
        boolean changed = false;
        // If a team does not exist, its name is used as typed, so the other side can still drop a
        // dangling ally entry.
        String nameA = a != null ? a.name : teamA;
        String nameB = b != null ? b.name : teamB;
        if (a != null) changed |= a.allies.removeIf(s -> s.equalsIgnoreCase(nameB));
        if (b != null) changed |= b.allies.removeIf(s -> s.equalsIgnoreCase(nameA));
        return changed;
    }

    /**
     * Clears every ally relationship touching {@code teamName} ── both
     * directions. Returns the number of allies removed.
     */
    public static synchronized int clearAlliances(String teamName) {
        BotTeam t = resolve(teamName);
        if (t == null) return 0;
        int n = t.allies.size();
        // The copy lets the loop resolve each ally while t.allies is cleared afterward. The
        // returned count includes allies that no longer exist as teams.
        for (String allyName : new ArrayList<>(t.allies)) {
            BotTeam other = resolve(allyName);
            if (other != null) other.allies.removeIf(s -> s.equalsIgnoreCase(t.name));
        }
        t.allies.clear();
        return n;
    }

    /**
     * Bulk-load variant: replaces the ally set for {@code teamName}
     * in full without touching the other teams.
     */
    public static synchronized void loadAllies(String teamName, Collection<String> allyNames) {
        // Names are stored stripped and are neither resolved nor deduplicated, and the other
        // teams' ally lists are left unchanged. An unknown teamName does nothing.
        BotTeam t = resolve(teamName);
        if (t == null) return;
        t.allies.clear();
        for (String a : allyNames) {
            if (a != null && !a.isBlank()) t.allies.add(a.strip());
        }
    }

    public static synchronized void setMode(String teamName, TargetMode mode) {
        BotTeam t = resolve(teamName);
        if (t != null) t.mode = mode;
    }

    /**
     * Sets the per-team revenge toggle.
     */
    public static synchronized void setTeamRevengeMode(String teamName, boolean value) {
        BotTeam t = resolve(teamName);
        if (t != null) t.revengeMode = value;
    }

    /**
     * Replaces the specific player targets and switches the mode to SPECIFIC, or to NONE when
     * empty. Names are stripped but deduplicated only by exact case. Target team names are kept
     * but unused in SPECIFIC mode.
     */
    public static synchronized void setTargets(String teamName, Collection<String> players) {
        BotTeam t = resolve(teamName);
        if (t == null) return;
        t.targetNames.clear();
        for (String p : players) {
            if (p == null || p.isBlank()) continue;
            t.targetNames.add(p.strip());
        }
        t.mode = t.targetNames.isEmpty() ? TargetMode.NONE : TargetMode.SPECIFIC;
        // Rebalance the bots' target assignments.
        if (rebalanceServer != null) TeamTargetBalancer.rebalance(rebalanceServer, t.name);
    }

    /** Case-insensitive membership test for target name lists. */
    public static boolean targetNamesContains(Collection<String> names, String query) {
        if (query == null || names == null) return false;
        String want = query.strip();
        for (String n : names) {
            if (n != null && n.equalsIgnoreCase(want)) return true;
        }
        return false;
    }

    /**
     * Adds or removes {@code name} from {@code targets} (case-insensitive). Stores {@code name.strip()}.
     *
     * @return true if added, false if removed
     */
    public static boolean toggleTargetName(Set<String> targets, String name) {
        // name must be non-null, since a miss reaches name.strip(). Only the first
        // case-insensitive match is removed.
        String existing = findTargetNameIgnoreCase(targets, name);
        if (existing != null) {
            targets.remove(existing);
            return false;
        }
        targets.add(name.strip());
        return true;
    }

    private static String findTargetNameIgnoreCase(Set<String> names, String query) {
        if (query == null || names == null) return null;
        String want = query.strip();
        for (String n : names) {
            if (n != null && n.equalsIgnoreCase(want)) return n;
        }
        return null;
    }

    public static synchronized void setTargetTeams(String teamName, Collection<String> teamNames) {
        BotTeam t = resolve(teamName);
        if (t == null) return;
        t.targetTeamNames.clear();

        for (String otherTeam : teamNames) {
            // A team never targets itself, under any casing.
            if (otherTeam == null || otherTeam.equalsIgnoreCase(t.name)) continue;
            BotTeam other = resolve(otherTeam);
            // Persist the canonical stored name when the team exists.
            String stored = other != null ? other.name : otherTeam;
            if (!containsIgnoreCase(t.targetTeamNames, stored)) {
                t.targetTeamNames.add(stored);
            }
        }
        // A non-empty list switches to SPECIFIC_TEAMS, replacing any SPECIFIC player targeting
        // mode.
        t.mode = t.targetTeamNames.isEmpty() ? TargetMode.NONE : TargetMode.SPECIFIC_TEAMS;
    }

    /**
     * Drops SPECIFIC targets that resolve to a server player who is a member of the attacking team.
     * Names that do not resolve to a player are kept. Returns true if anything changed.
     */
    public static synchronized boolean pruneStaleSpecificPlayerTargets(net.minecraft.server.MinecraftServer server) {
        boolean changed = false;

        // Team mode is demoted only from SPECIFIC. A team in another mode keeps its mode even when
        // its player targets empty out.
        for (BotTeam t : TEAMS.values()) {
            if (t.targetNames.isEmpty()) {
                continue;
            }

            Iterator<String> it = t.targetNames.iterator();

            while (it.hasNext()) {
                if (shouldRemoveSpecificPlayerTarget(server, t, it.next())) {
                    it.remove();
                    changed = true;
                }
            }

            if (t.mode == TargetMode.SPECIFIC && t.targetNames.isEmpty()) {
                t.mode = TargetMode.NONE;
                changed = true;
            }
        }

        return changed;
    }

    private static boolean shouldRemoveSpecificPlayerTarget(net.minecraft.server.MinecraftServer server,
                                                             BotTeam attackerTeam, String targetName) {
        // Tracked bots are tried before non-bot players. A name matching neither is kept, since
        // that player may simply be offline.
        class_3222 p = BotManager.resolveTrackedBotPlayer(server, targetName);

        if (p == null) {
            p = BotManager.resolveNonBotPlayerByName(server, targetName);
        }

        if (p == null) {
            if (BotManager.isTrackedBotName(targetName)) {
                return false;
            }

            return false;
        }

        String resolved = p.method_5477().getString();
        BotTeam targetMemberTeam = getTeamForMember(resolved);

        // Teams are compared by canonical name, so a target who has since joined the attacking
        // team is dropped.
        if (targetMemberTeam != null && targetMemberTeam.getName().equals(attackerTeam.getName())) {
            return true;
        }

        return false;
    }

    /**
     * Removes {@code targetTeamNames} entries that are not real OTHER teams (strays) and drops
     * {@link TargetMode#SPECIFIC_TEAMS} when no targets remain. Returns true if anything changed.
     */
    public static synchronized boolean pruneInvalidTargetTeamEntries() {
        boolean changed = false;

        for (BotTeam t : TEAMS.values()) {
            if (t.targetTeamNames.isEmpty()) {
                continue;
            }

            int before = t.targetTeamNames.size();
            // Removes names that resolve to no team, and any entry naming the team itself under
            // any casing.
            t.targetTeamNames.removeIf(ot -> resolve(ot) == null || ot.equalsIgnoreCase(t.getName()));

            if (t.targetTeamNames.size() != before) {
                changed = true;
            }

            if (t.mode == TargetMode.SPECIFIC_TEAMS && t.targetTeamNames.isEmpty()) {
                t.mode = TargetMode.NONE;
                changed = true;
            }
        }

        return changed;
    }
}
