/*
 * Decides which object a gameplay setting lives in: the static BotSettings fields for the one
 * shared global scope, or a named team's fields. Every getter resolves the team by name on each
 * call and falls back to the globals when none is found. setDifficulty, by contrast, writes
 * nothing for a team that is gone. persist saves the settings whatever the scope is.
 */
package tellarix.settings;

import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.DifficultyParams;
import tellarix.EffectiveSettings;
import tellarix.SettingsPersistence;
import tellarix.team.TeamManager;

/**
 * Where a setting is read and written: the globals in {@link BotSettings}, or one team's copy.
 * A team scope looks its team up on each use, so it follows renames of case and sees deletion.
 */
public final class GameplaySettingsScope {
    /**
     * There is one shared global instance, and isGlobal relies on its null team name.
     */
    private static final GameplaySettingsScope GLOBAL = new GameplaySettingsScope(null);

    /** Null for the global scope. */
    private final String teamName;

    private GameplaySettingsScope(String teamName) {
        this.teamName = teamName;
    }

    public static GameplaySettingsScope global() {
        return GLOBAL;
    }

    public static GameplaySettingsScope forTeam(String teamName) {
        return new GameplaySettingsScope(teamName);
    }

    public boolean isGlobal() {
        return teamName == null;
    }

    /** The team name as given, or null for the global scope. */
    public String teamName() {
        return teamName;
    }

    /** The team, or null for the global scope or a team that no longer exists. */
    public TeamManager.BotTeam team() {
        return teamName == null ? null : TeamManager.get(teamName);
    }

    /** "global" or "team <name>", for messages. */
    public String label() {
        TeamManager.BotTeam t = team();
        // The section-sign codes colour the name yellow and then reset the formatting.
        return teamName == null ? "global" : "team \u00a7e" + (t != null ? t.getName() : teamName) + "\u00a7r";
    }

    public BotSettings.Difficulty difficulty() {
        TeamManager.BotTeam t = team();
        // A team that no longer exists reads the global value here, and so do the next two
        // getters.
        return t != null ? t.difficulty : BotSettings.difficulty;
    }

    public DifficultyParams difficultyParams() {
        TeamManager.BotTeam t = team();
        return t != null ? t.difficultyParams : BotSettings.difficultyParams;
    }

    public TechniqueConfig techniques() {
        TeamManager.BotTeam t = team();
        return t != null ? t.techniques : BotSettings.techniques;
    }

    /** Sets the preset and resets every knob to it. */
    public void setDifficulty(BotSettings.Difficulty d) {
        TeamManager.BotTeam t = team();
        if (t != null) {
            t.difficulty = d;
            // Replacing the params object drops any knob changed by hand since the last preset,
            // such as the stun slam chance.
            t.difficultyParams = DifficultyParams.forPreset(d);
        } else if (teamName == null) {
            BotSettings.difficulty = d;
            BotSettings.difficultyParams = DifficultyParams.forPreset(d);
        }
    }

    /** Saves every setting. */
    public void persist(MinecraftServer server) {
        EffectiveSettings.invalidate();
        SettingsPersistence.save(server);
    }
}
