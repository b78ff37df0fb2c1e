// Stand-in for Minecraft 1.21.11 class_2621 (LootableContainerBlockEntity): the common base of the
// chest, barrel and shulker box block entities, holding their slots.
package net.minecraft;

import java.util.Arrays;

public abstract class class_2621 extends class_2586 implements class_1263 {
    private final class_1799[] stacks;

    protected class_2621(class_2338 pos, class_2680 state, int size) {
        super(pos, state);
        this.stacks = new class_1799[size];
        Arrays.fill(stacks, class_1799.field_8037);
    }

    @Override public int method_5439() { return stacks.length; }

    @Override public class_1799 method_5438(int slot) { return stacks[slot]; }

    @Override public class_1799 method_5434(int slot, int amount) {
        class_1799 s = stacks[slot];
        // A slot outside the array throws here, where Minecraft returns the empty stack; markDirty
        // is never called either.
        return s.method_7960() || amount <= 0 ? class_1799.field_8037 : s.method_7971(amount);
    }

    @Override public class_1799 method_5441(int slot) {
        class_1799 s = stacks[slot];
        stacks[slot] = class_1799.field_8037;
        return s;
    }

    @Override public void method_5447(int slot, class_1799 stack) { stacks[slot] = stack; }
}
