/*
 * Checks that VexText.tr turns an English kit message into its "de" form, keeping every § code and
 * the kit name in place.
 */
package tellarix.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VexTextTest {
    @Test
    void templateTranslatesMessageWithValue() {
        assertEquals("§aKit §eArcher §awiederhergestellt!", VexText.tr("§aKit §eArcher §arestored!", "de"));
    }
}
