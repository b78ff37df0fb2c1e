/*
 * Round-trips the settings: global values, a per-player play style and a team's tactics are set
 * and snapshotted with toJson, then changed, then restored by fromJson, and a fresh toJson must
 * equal the snapshot.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.google.gson.JsonObject;
import org.junit.jupiter.api.Test;

import tellarix.bot.ai.FollowFormation;
import tellarix.team.TeamManager;
import tellarix.team.TeamTactics;

class SettingsPersistenceTest {

    @Test
    void saveThenLoadGivesBackTheSameSettings() {
        BotSettings.bridgeMode = BotSettings.BridgeMode.GOD;
        BotSettings.difficultyParams.accuracy = 0.42;
        BotSettings.techniques.pearlGrapple = false;
        BotSettings.setPlayStyle("Alice", BotSettings.PlayStyle.SAFE);
        // The flag is set only around the getOrCreate call and cleared before the team is edited.
        TeamManager.loadingFromDisk = true;
        TeamManager.BotTeam red = TeamManager.getOrCreate("Red");
        TeamManager.loadingFromDisk = false;
        TeamManager.setTeamPlayers("Red", List.of("Steve"));
        red.tactics.formation = FollowFormation.Type.WALL;
        red.tactics.targetPriority = TeamTactics.TargetPriority.WEAKEST;
        red.attackRange = 4.5;
        JsonObject saved = SettingsPersistence.toJson();

        BotSettings.bridgeMode = BotSettings.BridgeMode.NINJA;
        BotSettings.difficultyParams.accuracy = 1.0;
        BotSettings.techniques.pearlGrapple = true;
        BotSettings.setPlayStyle("Alice", BotSettings.PlayStyle.DEFAULT);
        red.tactics.formation = FollowFormation.Type.NONE;
        red.attackRange = 3.0;
        TeamManager.setTeamPlayers("Red", List.of());
        SettingsPersistence.fromJson(saved, null);

        // Equal JSON shows every saved field came back. The extra checks also cover the
        // case-insensitive play style lookup, with Alice saved and alice read.
        assertEquals(saved, SettingsPersistence.toJson());
        assertEquals(BotSettings.PlayStyle.SAFE, BotSettings.playStyleFor("alice"));
        assertEquals(FollowFormation.Type.WALL, red.tactics.formation);
    }
}
