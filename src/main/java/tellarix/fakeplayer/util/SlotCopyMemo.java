package tellarix.fakeplayer.util;

import com.google.common.base.Supplier;

import net.minecraft.class_1799;

/** Copies the source stack lazily on the first {@link #get()}; later calls return the same copy. */
public final class SlotCopyMemo implements Supplier<class_1799> {
    private class_1799 source;
    private class_1799 copy;
    private boolean copied;

    /**
     * Rebinds the memo to a new source and drops any earlier copy, so the next get() copies again.
     * Call it before the first get(), or get() fails on the null source.
     */
    public SlotCopyMemo reset(class_1799 source) {
        this.source = source;
        this.copy = null;
        this.copied = false;
        return this;
    }

    @Override
    public class_1799 get() {
        if (!copied) {
            copy = source.method_7972();
            copied = true;
        }
        return copy;
    }
}
