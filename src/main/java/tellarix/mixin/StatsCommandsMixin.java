package tellarix.mixin;

import com.mojang.brigadier.ParseResults;

import java.util.Locale;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.stats.Stats;

/** Counts /tellarix subcommands run by real players or the console. Only the lower-cased
 *  subcommand name (or "bare") is recorded, never the full input. */
@Mixin(class_2170.class)
public abstract class StatsCommandsMixin {

    @Inject(method = "method_9249", at = @At("HEAD"))
    private void tellarix$tallyCommand(ParseResults<class_2168> parse, String command, CallbackInfo ci) {
        // Stats are observational only; command execution must never be affected by stats parsing.
        try {
            if (!Stats.enabled()) return;
            class_2168 src = parse.getContext().getSource();
            // A BotPlayer is also a class_3222 but is excluded, so bot-issued commands are never
            // counted.
            boolean player = src.method_9228() instanceof class_3222 sp && !(sp instanceof BotPlayer);
            // The console is taken to be a source with no entity whose name is "Server".
            boolean console = src.method_9228() == null && "Server".equals(src.method_9214());
            if (!player && !console) return;
            // One leading slash is stripped, so "/tellarix" and "tellarix" count the same.
            String raw = command.startsWith("/") ? command.substring(1) : command;
            // The prefix test alone lets "vexbotx" through; the exact token check below rejects
            // it.
            if (!raw.startsWith("tellarix")) return;
            // "tellarix Spawn x" splits into three tokens and records "spawn"; plain "tellarix"
            // records "bare".
            String[] tok = raw.split("\\s+");
            if (tok.length == 0 || !tok[0].equals("tellarix")) return;
            Stats.command(tok.length > 1 ? tok[1].toLowerCase(Locale.ROOT) : "bare");
        } catch (Throwable ignored) {
            // fail open: never block or corrupt command processing for telemetry.
        }
    }
}
