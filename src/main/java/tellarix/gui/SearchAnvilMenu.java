package tellarix.gui;

import tellarix.i18n.VexText;

/**
 * A vanilla anvil used as a text prompt. The left slot holds a blank-named paper
 * marker; typing a name fills the result slot with a "Search: text" tag. Taking
 * the result or closing the menu calls {@code onSearch} with the trimmed query
 * (or {@code onCancel} if it was blank). Closing hands any other items in the
 * input slots back to the player. {@link #finish} runs only once.
 */
public final class SearchAnvilMenu extends tellarix.compat.VexAnvilMenu {

    private final net.minecraft.server.MinecraftServer server;
    private final java.util.function.Consumer<String> onSearch;
    private final Runnable onCancel;
    /**
     * Always trimmed and never null. Whitespace-only input counts as blank.
     */
    private String text = "";
    /**
     * Both taking the result and closing call finish, so this flag keeps the callbacks to a single
     * run.
     */
    private boolean finished = false;

    private SearchAnvilMenu(int id, net.minecraft.class_1661 inv,
                            net.minecraft.server.MinecraftServer server,
                            java.util.function.Consumer<String> onSearch, Runnable onCancel) {
        super(id, inv, net.minecraft.class_3914.field_17304); // no-op ContainerLevelAccess
        BukkitCompat.setMenuPlayer(this, inv);
        this.server = server;
        this.onSearch = onSearch;
        this.onCancel = onCancel;
        // The marker keeps the left input occupied so the name field has an item to act on.
        this.field_22480.method_5447(0, marker());
    }

    /** Opens the anvil for {@code viewer}; {@code onSearch}/{@code onCancel} fire later, on the server thread. */
    public static void open(net.minecraft.class_3222 viewer,
                            net.minecraft.server.MinecraftServer server, String title,
                            java.util.function.Consumer<String> onSearch, Runnable onCancel) {
        viewer.method_17355(new net.minecraft.class_747(
                (id, inv, p) -> new SearchAnvilMenu(id, inv, server, onSearch, onCancel),
                VexText.literal(title)));
    }

    @Override
    public boolean method_7625(String name) {
        // Null becomes "", so finish's isEmpty check cannot fail on null.
        this.text = name == null ? "" : name.trim();
        method_24928();
        return true;
    }

    @Override
    public void method_24928() {
        // An empty query leaves no result, so interceptClick and the take path have nothing to
        // finish with.
        if (this.text.isEmpty()) {
            this.field_22479.method_5447(0, net.minecraft.class_1799.field_8037);
        } else {
            var stack = new net.minecraft.class_1799(net.minecraft.class_1802.field_8251);
            stack.method_57379(net.minecraft.class_9334.field_49631,
                    VexText.literal("§aSearch: §f" + this.text)
                            .method_10862(net.minecraft.class_2583.field_24360.method_10978(false)));
            stack.method_57379(net.minecraft.class_9334.field_49632, new net.minecraft.class_9290(java.util.List.of(
                    VexText.literal("§7Click to search, or press Esc.")
                            .method_10862(net.minecraft.class_2583.field_24360.method_10978(false)))));
            this.field_22479.method_5447(0, stack);
        }
    }

    @Override
    protected boolean interceptClick(int slotId, boolean plainClick, net.minecraft.class_1657 player) {
        if (slotId == 0 || slotId == 1) return true; // input slots stay put
        if (slotId == 2) {
            // Only a plain click on a non-empty result submits. The blank case is left to the
            // close path.
            if (plainClick && !this.field_22479.method_5438(0).method_7960()) finish(this.text);
            return true; // other clicks on the result slot are swallowed
        }
        return false;
    }

    @Override
    protected boolean method_24927(net.minecraft.class_1657 player, boolean hasStack) {
        // The result may be taken whenever a stack is present, with no further condition.
        return hasStack;
    }

    @Override
    protected void method_24923(net.minecraft.class_1657 player, net.minecraft.class_1799 stack) {
        // The taken tag is discarded rather than kept, then the query is submitted.
        this.method_34254(net.minecraft.class_1799.field_8037);
        finish(this.text);
    }

    @Override
    public net.minecraft.class_1799 method_7601(net.minecraft.class_1657 player, int index) {
        return net.minecraft.class_1799.field_8037;
    }

    @Override
    public boolean method_7597(net.minecraft.class_1657 player) {
        return true;
    }

    @Override
    public void method_7595(net.minecraft.class_1657 player) {
        // A marker or Search tag left on the cursor is discarded, not returned.
        if (isMarker(this.method_34255())) this.method_34254(net.minecraft.class_1799.field_8037);
        for (int i = 0; i < this.field_22480.method_5439(); i++) {
            var stack = this.field_22480.method_5441(i);
            // Only real items that ended up in the inputs are handed back, by one of two routes.
            if (!stack.method_7960() && !isMarker(stack)) {
                if (player instanceof net.minecraft.class_3222 sp && sp.method_14239()) {
                    tellarix.compat.McCompat.drop(player, stack, false);
                } else {
                    tellarix.compat.McCompat.placeBack(player.method_31548(), stack);
                }
            }
        }
        // Both containers are emptied before the superclass close runs, so it finds no stacks left
        // in them.
        this.field_22480.method_5448();
        this.field_22479.method_5448();
        super.method_7595(player);
        var inv = player.method_31548();
        // Sweeps the whole inventory for markers or Search tags that slipped in by any route.
        for (int i = 0; i < inv.method_5439(); i++) {
            if (isMarker(inv.method_5438(i))) inv.method_5447(i, net.minecraft.class_1799.field_8037);
        }
        // Esc closes without using the result slot, so the typed text is submitted here. Blank
        // text cancels.
        if (!this.finished) finish(this.text); // Esc closes the container without the result slot
    }

    private void finish(String query) {
        if (this.finished) return;
        this.finished = true;
        // The query is captured now, and the callback runs later through the server executor.
        this.server.execute(() -> {
            if (query.isEmpty()) this.onCancel.run(); else this.onSearch.accept(query);
        });
    }

    /** Blank-named paper placed in the left input slot. */
    private static net.minecraft.class_1799 marker() {
        var paper = new net.minecraft.class_1799(net.minecraft.class_1802.field_8407);
        paper.method_57379(net.minecraft.class_9334.field_49631, VexText.literal(""));
        return paper;
    }

    private static boolean isMarker(net.minecraft.class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        net.minecraft.class_2561 name = stack.method_58694(net.minecraft.class_9334.field_49631);
        if (name == null) return false;
        // Blank-named markers match here. The second check matches the result tag by the
        // "§aSearch: " prefix, which must stay in sync with method_24928.
        if (stack.method_31574(net.minecraft.class_1802.field_8407)) return name.getString().isEmpty();
        if (stack.method_31574(net.minecraft.class_1802.field_8251)) return name.getString().startsWith("§aSearch: ");
        return false;
    }
}
