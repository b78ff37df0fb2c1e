package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import tellarix.compat.McCompat;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * Jump-and-place while chasing a far target: the bot jumps whenever it is on the ground and,
 * on the way down, places one block where it is about to land. Hysteresis keeps it from
 * flickering on/off around the distance thresholds.
 */
public final class JumpPlaceController {

    /** engage once the target is farther than this */
    static final double START_DIST = 20.0;
    /** disengage once within this range - the hysteresis gap */
    static final double STOP_DIST = 7.0;

    private static final int GROUND_SCAN = 6;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private boolean active = false;
    private boolean placedThisJump = false;

    public JumpPlaceController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        botName = bot.method_5820();
    }

    public void reset() {
        active = false;
        placedThisJump = false;
    }

    /**
     * @param t    the target
     * @param dist distance to the target
     */
    public void tick(class_1309 t, double dist) {
        // hysteresis: engage far, hold until close, so it doesn't flicker
        if (dist > START_DIST) {
            // Between 7 and 20 the state is kept: coming in from 25 to 15 stays active, backing
            // out from 5 to 15 stays inactive.
            active = true;
        } else if (dist <= STOP_DIST) {
            active = false;
        }
        if (!active) {
            return;
        }

        // Any of these four checks skips the tick without changing active.
        if (bot.method_5799() || bot.method_5771() || bot.method_6128() || bot.method_5765()) {
            return;
        }
        // Checked before jumping, so the bot never jumps with nothing to place.
        int slot = findBlock();
        if (slot < 0) {
            return; // nothing to build with
        }

        if (bot.method_24828()) {
            // Touching ground re-arms the one-block-per-jump rule.
            placedThisJump = false;
            bot.method_5728(true);          // sprint...
            BotCommands.jumpOnce(server, botName);                      // ...and jump
            return;
        }
        // airborne: place exactly one block under us at the descent so it catches the fall.
        if (placedThisJump) {
            return;
        }
        class_243 vel = bot.method_18798();
        if (vel.field_1351 >= 0.0) {
            return; // still rising
        }
        class_3218 level = bot.method_51469();
        double px = bot.method_23317();
        double py = bot.method_23318();
        double pz = bot.method_23321();
        double vx = vel.field_1352;
        double vy = vel.field_1351;
        double vz = vel.field_1350;
        // simulate the next few ticks of the fall
        for (int t2 = 0; t2 < 4; t2++) {
            double nx = px + vx;
            double ny = py + vy;
            double nz = pz + vz;
            // The scan starts from the current py, not the predicted ny.
            class_2338 ground = groundBelow(level, nx, py, nz);
            if (ground == null) {
                return; // no ground within the scan
            }
            // place is the cell above the ground block, and top is its upper face, i.e. where the
            // bot would stand on the new block.
            class_2338 place = ground.method_10084();
            double top = place.method_10264() + 1.0;
            // The predicted height drops below that face, so the landing falls within this step.
            if (ny < top) {
                if (py < top) {
                    return; // already below the cell's top - never build into where we stand
                }
                // lands in this air cell: place iff it's still open
                if (level.method_8320(place).method_45474()
                        && level.method_8316(place).method_15769()) {
                    placeOn(level, ground, slot);
                }
                return;
            }
            px = nx;
            py = ny;
            pz = nz;
            vx *= 0.91;
            vz *= 0.91;
            vy = (vy - 0.08) * 0.98; // gravity, then drag
        }
    }

    private class_2338 groundBelow(class_3218 level, double x, double fromY, double z) {
        class_2338.class_2339 pos = new class_2338.class_2339(class_3532.method_15357(x),
                class_3532.method_15357(fromY), class_3532.method_15357(z));
        // The position moves down before each test, so the start cell itself is never tested and
        // cells 1-7 below are.
        for (int i = 0; i <= GROUND_SCAN; i++) {
            pos.method_10100(0, -1, 0);
            if (!level.method_8320(pos).method_26220(level, pos).method_1110()) {
                return pos.method_10062();
            }
        }
        return null;
    }

    private void placeOn(class_3218 level, class_2338 ground, int slot) {
        class_1661 inv = bot.method_31548();
        // Slot 40 is the offhand marker returned by findBlock.
        class_1268 hand = (slot == 40) ? class_1268.field_5810 : class_1268.field_5808;
        int prev = InventoryUtils.selected(inv);
        if (hand == class_1268.field_5808) {
            InventoryUtils.select(inv, InventoryUtils.moveToHotbarSafe(inv, slot));
        }
        class_1799 stack = (hand == class_1268.field_5810) ? bot.method_6079() : bot.method_6047();
        // Aims at the centre of the ground block's upper face, matching the upward face in the hit
        // result.
        class_243 hit = class_243.method_24953(ground).method_1031(0, 0.5, 0); // aim at the top face
        double dx = hit.field_1352 - bot.method_23317();
        double dy = hit.field_1351 - bot.method_23320();
        double dz = hit.field_1350 - bot.method_23321();
        // A target below the eyes gives a negative dy and so a positive pitch.
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)))); // pitch toward the hit point
        bot.field_13974.method_14262(bot, level, stack, hand,
                new class_3965(hit, class_2350.field_11036, ground, false));
        McCompat.swing(bot, hand);
        placedThisJump = true;
        // The old selection is restored only if it was a valid hotbar index.
        if (hand == class_1268.field_5808 && prev >= 0 && prev < 9) {
            InventoryUtils.select(inv, prev);
        }
    }

    /** The pillar block whitelist the scaffold uses, from inventory or offhand. */
    private int findBlock() {
        class_1661 inv = bot.method_31548();
        // Inventory slots 0-35 win; the offhand is used only when none of them qualifies.
        for (int i = 0; i < 36; i++) {
            if (usable(inv.method_5438(i))) {
                return i;
            }
        }
        return usable(bot.method_6079()) ? 40 : -1;
    }

    private static boolean usable(class_1799 st) {
        if (!ScaffoldController.isPillarBlock(st)) {   // the shared pillar whitelist
            return false;
        }
        // These four items are refused even though they pass the pillar whitelist.
        return !st.method_31574(class_1802.field_8281) && !st.method_31574(class_1802.field_22421)
                && !st.method_31574(class_1802.field_23141) && !st.method_31574(class_1802.field_8801);
    }
}
