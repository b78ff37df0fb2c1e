package tellarix;

import net.minecraft.class_243;
import net.minecraft.class_3222;

import tellarix.bot.BotManager;
import tellarix.bot.BotPersistence;
import tellarix.command.TellaRixCommand;
import tellarix.compat.McCompat;
import tellarix.extensions.ExtensionPuller;
import tellarix.i18n.VexLang;
import tellarix.i18n.VexText;
import tellarix.kit.KitManager;
import tellarix.kit.KitPotion;
import tellarix.panel.ControlPanel;
import tellarix.path.PathManager;
import tellarix.platform.Platform;
import tellarix.stats.Stats;
import tellarix.util.ExplosionRules;

/**
 * The shared, loader-agnostic TellaRix setup: commands and listeners are wired here once
 * through {@link Platform}.
 */
public final class TellaRixCore {
    private TellaRixCore() {}

    public static void init() {
        final Platform platform = Platform.get();

        // Make sure the extension config exists.
        ExtensionPuller.ensureConfig();

        // ---- Commands ----
        TellaRixCommand.register();

        // ---- Explosion attribution: note where players interact ----
        platform.onPlayerUseBlock((sp, pos) -> ExplosionRules.note(sp, class_243.method_24953(pos)));

        // ---- Explosion attribution: note the position of attacked entities ----
        platform.onPlayerAttackEntity((attacker, target) -> ExplosionRules.note(attacker, target.method_73189()));

        // ---- Tell BotManager when a player hits a tellarix-tagged bot ----
        platform.onPlayerAttackEntity((attacker, target) -> {
            // Only targets tagged "tellarix" are reported, by victim name and attacker name.
            if (target instanceof class_3222 victimPlayer && McCompat.tags(victimPlayer).contains("tellarix")) {
                BotManager.notifyBotHurtBy(victimPlayer.method_5477().getString(), attacker.method_5477().getString());
            }
        });

        // ---- Item use: team horn and kit potions ----
        platform.onPlayerUseItem((sp, hand, stack) -> {
            // The horn hook runs for every item use, before the kit check and whatever the stack
            // is.
            tellarix.team.TeamHornSummon.onUseItem(sp, stack);
            String kitName = KitPotion.getKitName(stack);
            // Items without a kit name return false. Every kit path below returns true, including
            // a missing kit.
            if (kitName == null) return false;
            // In splash mode the kit is not applied on use
            if (BotSettings.kitPotionDoSplash) return false;
            boolean found = KitManager.give(TellaRix.SERVER, sp, kitName);
            if (!found) {
                sp.method_64398(VexText.literal(sp, "\u00a7cKit '\u00a7e" + kitName + "\u00a7c' no longer exists."));
                return true;
            }
            // silentCommands hides only the success message; the missing-kit message is always
            // sent.
            if (!BotSettings.silentCommands) {
                sp.method_64398(VexText.literal(sp, "\u00a7aKit \u00a7e" + kitName + " \u00a7arestored!"));
            }
            return true;
        });

        // ---- Control panel ----
        ControlPanel.init(platform);

        // ---- Every-tick housekeeping ----
        platform.onEndServerTick(BotManager::onServerTick);
        platform.onEndServerTick(BotPersistence::onServerTick);
        platform.onEndServerTick(Stats::tick);
        platform.onEndServerTick(tellarix.util.NameTagPainter::onServerTick);
        platform.onEndServerTick(tellarix.combat.CombatRecorder::onServerTick);
        platform.onEndServerTick(tellarix.nick.TeamSkinManager::onServerTick);

        // ---- Server lifecycle ----
        // onServerStarting only stores the server reference; folder setup and loading
        // happen in onServerStarted.
        platform.onServerStarting(server -> TellaRix.SERVER = server);
        // Folders are ensured before anything loads. Bots are restored last, after settings,
        // language and paths are loaded.
        platform.onServerStarted(server -> {
            tellarix.nick.SkinStorage.ensureFolders(server);
            tellarix.name.NamePoolStorage.ensureFolder(server);
            SettingsPersistence.load(server);
            VexLang.load(server);
            PathManager.load(server);
            BotPersistence.restore(server);
        });
        // State is saved before killAll removes the bots. SERVER is cleared last, so the steps
        // above still see it and EffectiveSettings.of falls back to uncached builds afterwards.
        platform.onServerStopping(server -> {
            tellarix.fakeplayer.bot.BotPlayer.saveNoAccount(true);
            SettingsPersistence.save(server);
            PathManager.save(server);
            BotPersistence.save(server);
            BotManager.killAll(server);
            Stats.stopping(server);
            TellaRix.SERVER = null;
        });

        TellaRix.LOGGER.info("TellaRix initialized ({}).", platform.loaderName());
    }
}
