/*
 * Wraps the Suppliers.memoize call in method_7623 so that no new memoizing supplier is built for
 * each slot. A single SlotCopyMemo, kept in a MixinExtras @Share slot, is created on first use and
 * reset with the current stack every time after that. The wrapped memoize call and its delegate
 * are not invoked. With require = 0 the mixin still applies if the call is not found.
 */
package tellarix.fakeplayer.mixin;

import com.google.common.base.Supplier;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.minecraft.class_1703;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import tellarix.fakeplayer.util.SlotCopyMemo;

/**
 * Reuses one memoized slot-copy supplier per broadcastChanges call.
 */
@Mixin(class_1703.class)
public abstract class AbstractContainerMenuMixin {

    /**
     * Reuse the Supplier wrapper across the per-broadcast slot loop.
     */
    @WrapOperation(
        method = "method_7623",
        require = 0,
        at = @At(value = "INVOKE", target = "Lcom/google/common/base/Suppliers;memoize(Lcom/google/common/base/Supplier;)Lcom/google/common/base/Supplier;")
    )
    private Supplier<class_1799> tellarix$reuseSlotCopy(Supplier<class_1799> delegate, Operation<Supplier<class_1799>> original, @Local(ordinal = 0) class_1799 stack,
                                                      @Share("tellarix$slotCopy") LocalRef<SlotCopyMemo> memo) {
        // The @Share ref belongs to one invocation of method_7623 and starts out null. The first
        // slot creates the memo and later slots in that same call reuse it.
        SlotCopyMemo m = memo.get();
        if (m == null) {
            m = new SlotCopyMemo();
            memo.set(m);
        }
        // The first class_1799 local (ordinal 0) goes to the memo, and whatever reset returns
        // stands in for the memoized supplier.
        return m.reset(stack);
    }
}
