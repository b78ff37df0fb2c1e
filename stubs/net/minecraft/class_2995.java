// Stand-in for Minecraft 1.21.11 class_2995 (ServerScoreboard), with the team members of its
// superclass class_269 (Scoreboard): only the members the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Teams by name, and which team each entry (player name) is on; one team per entry. */
public class class_2995 {
	/**
	 * Team changes are not sent to players or saved, unlike in Minecraft's ServerScoreboard.
	 */
	private final Map<String, class_268> teams = new LinkedHashMap<>();
	private final Map<String, class_268> teamOf = new HashMap<>();

	/** getTeam */
	public class_268 method_1153(String name) { return teams.get(name); }

	/** addTeam */
	public class_268 method_1171(String name) {
		if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
		class_268 team = new class_268(name);
		teams.put(name, team);
		return team;
	}

	/** getScoreHolderTeam */
	public class_268 method_1164(String entry) { return teamOf.get(entry); }

	/** addScoreHolderToTeam: leaves any previous team first. */
	public boolean method_1172(String entry, class_268 team) {
		class_268 old = teamOf.get(entry);
		if (old != null) method_1157(entry, old);
		teamOf.put(entry, team);
		return team.method_1204().add(entry);
	}

	/** removeScoreHolderFromTeam */
	public void method_1157(String entry, class_268 team) {
		if (teamOf.get(entry) != team) throw new IllegalStateException("Entry '" + entry + "' is not on team '" + team.method_1197() + "'.");
		teamOf.remove(entry);
		team.method_1204().remove(entry);
	}
}
