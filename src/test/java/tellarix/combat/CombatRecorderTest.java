/*
 * Checks that CombatRecorder.record puts hits in both directions between two names into one Fight,
 * found again by lower-case names given in the other order.
 */
package tellarix.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CombatRecorderTest {
    @Test
    void hitsOfBothSidesGoIntoOneFight() {
        CombatRecorder.record("Alice", "Bob", 4f);
        CombatRecorder.record("Bob", "Alice", 2.5f);
        CombatRecorder.Fight f = CombatRecorder.fight("bob", "alice");
        // Side a keeps the capitalised name as recorded, not the lower-case form used for the
        // lookup.
        assertEquals("Alice", f.a);
        assertEquals(1, f.hitsA);
        assertEquals(4f, f.damageA);
        assertEquals(1, f.hitsB);
        assertEquals(2.5f, f.damageB);
    }
}
