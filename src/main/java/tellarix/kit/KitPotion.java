/*
 * Builds a kit potion stack that stores the kit name under one custom-data key and carries a
 * display name and one lore line. It also reads that key back to recognise such a stack.
 */
package tellarix.kit;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import tellarix.i18n.VexText;

/**
 * Kit potions: a splash potion whose custom data carries a kit name. Using it gives the kit, or in
 * splash mode ({@code BotSettings.kitPotionDoSplash}) throwing it gives the kit to everyone it
 * lands on; a splash potion so that both work.
 */
public final class KitPotion {
    /** The custom-data key that holds the kit name. */
    private static final String KEY = "tellarix_kit";

    private KitPotion() {}

    public static class_1799 create(String kitName) {
        class_1799 stack = new class_1799(class_1802.field_8436);
        class_2487 tag = new class_2487();
        // The name is stored as given; nothing here checks that such a kit exists.
        tag.method_10582(KEY, kitName);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        // The name and the lore line both get this one plain style.
        class_2583 plain = class_2583.field_24360.method_10978(false);
        stack.method_57379(class_9334.field_49631, VexText.literal("§5§lKit Potion: §e" + kitName).method_10862(plain));
        stack.method_57379(class_9334.field_49632, new class_9290(List.<class_2561>of(
                VexText.literal("§7Use it to receive kit §e" + kitName).method_10862(plain))));
        return stack;
    }

    /** The kit name a kit potion carries, or null for any other item. */
    public static String getKitName(class_1799 stack) {
        class_9279 data = stack == null ? null : stack.method_58694(class_9334.field_49628);
        if (data == null) return null;
        String name = data.method_57461().method_68564(KEY, "");
        // An empty stored name is treated the same as no kit name.
        return name.isEmpty() ? null : name;
    }
}
