/*
 * Rewrites each command string before Brigadier parses it, substituting the LegacyCommands
 * translation when one exists.
 */
package tellarix.mixin;

import com.mojang.brigadier.CommandDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import tellarix.command.LegacyCommands;

@Mixin(value = CommandDispatcher.class, remap = false)
public abstract class LegacyCommandRewriteMixin {

    @ModifyVariable(
            method = "parse(Ljava/lang/String;Ljava/lang/Object;)Lcom/mojang/brigadier/ParseResults;",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            remap = false
    )
    private String tellarix$rewriteLegacy(String command) {
        // A null result means no rewrite, and any exception also falls back to the original input,
        // so a failing rewriter never blocks parsing.
        try {
            String rewritten = LegacyCommands.rewrite(command);
            return rewritten != null ? rewritten : command;
        } catch (Throwable t) {
            return command;
        }
    }
}
