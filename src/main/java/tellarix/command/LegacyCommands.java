/*
 * Turns a whole command string, with no leading slash, into another string, or returns null to
 * leave it as it is; only text starting with "tellarix " is looked at.
 */
package tellarix.command;

/**
 * Maps the other spellings of {@code /tellarix} commands onto the tree's own form before
 * brigadier parses them (see {@code LegacyCommandRewriteMixin}, which runs on every parse):
 * <ul>
 *   <li>{@code teamdifficulty <team> …} → {@code team <team> difficulty …} (the control panel's);</li>
 *   <li>{@code teamplaystyle <team> <style>} → {@code team <team> playstyle <style>} (the panel's);</li>
 *   <li>{@code team <team> members remove <player>} → {@code team create <team> removeplayer <player>}.</li>
 * </ul>
 * The panel's {@code attack <target> <bot>} and {@code follow <bot> <player>} are both in the tree
 * as they are: two names in either order cannot be told apart by their text.
 */
public final class LegacyCommands {

    private static final String ROOT = "tellarix ";

    private LegacyCommands() {}

    /** The tree's form of {@code command}, or null when it is not another spelling. */
    public static String rewrite(String command) {
        if (command == null || !command.startsWith(ROOT)) return null;
        // With limit 6, everything after the fifth space stays in the last element, so t[5] can
        // hold several words.
        String[] t = command.split(" ", 6);
        if (t.length >= 3 && (t[1].equals("teamdifficulty") || t[1].equals("teamplaystyle"))) {
            // "tellarix teamdifficulty red preset hard" becomes "tellarix team red difficulty
            // preset hard": substring(4) drops "team", and the tail after the team word is kept
            // unchanged.
            return ROOT + "team " + t[2] + " " + t[1].substring(4) + command.substring(ROOT.length() + t[1].length() + 1 + t[2].length());
        }
        if (t.length == 6 && t[1].equals("team") && t[3].equals("members") && t[4].equals("remove")) {
            // "tellarix team red members remove Kai" becomes "tellarix team create red
            // removeplayer Kai".
            return ROOT + "team create " + t[2] + " removeplayer " + t[5];
        }
        return null;
    }
}
