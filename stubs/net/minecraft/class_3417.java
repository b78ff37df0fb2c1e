// Stand-in for Minecraft 1.21.11 class_3417 (SoundEvents): only the members the mod calls.
package net.minecraft;

import java.util.Optional;

public final class class_3417 {
    /** BLOCK_WOODEN_DOOR_OPEN */
    public static final class_3414 field_14664 = of("block.wooden_door.open");
    /** ITEM_BUCKET_EMPTY */
    public static final class_3414 field_14834 = of("item.bucket.empty");

    private class_3417() {}

    /**
     * Unregistered here; the game registers each sound.
     */
    private static class_3414 of(String id) { return new class_3414(class_2960.method_60656(id), Optional.empty()); }
}
