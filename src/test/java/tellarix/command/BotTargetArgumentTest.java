/*
 * Parses strings with BotTargetArgument.raw() into its Target kinds: AllBots, Selector and Named.
 */
package tellarix.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.junit.jupiter.api.Test;

class BotTargetArgumentTest {
    /**
     * Parses a whole string with a fresh reader, for cases that do not need to see what input is
     * left.
     */
    private static BotTargetArgument.Target parse(String s) throws CommandSyntaxException {
        return BotTargetArgument.raw().parse(new StringReader(s));
    }

    @Test
    void allBotsSelectorsAndNames() throws CommandSyntaxException {
        StringReader reader = new StringReader("@b move");
        assertInstanceOf(BotTargetArgument.AllBots.class, BotTargetArgument.raw().parse(reader));
        // Parsing stops right after @b, leaving the space and the rest for the next argument.
        assertEquals(" move", reader.getRemaining());
        // @a with bracket options becomes a Selector whose type() is the letter after @, and a
        // quoted name keeps its inner space.
        assertEquals('a', ((BotTargetArgument.Selector) parse("@a[limit=1]")).type());
        assertEquals("Sir Bob", ((BotTargetArgument.Named) parse("\"Sir Bob\"")).name());
        // @b does not take bracket options, so this fails with a syntax exception.
        assertThrows(CommandSyntaxException.class, () -> parse("@b[name=Bob]"));
    }
}
