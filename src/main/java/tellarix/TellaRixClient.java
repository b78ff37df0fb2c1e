/*
 * Fabric calls onInitializeClient once at client start-up, and the only thing it does is register
 * the HUD.
 */
package tellarix;

import net.fabricmc.api.ClientModInitializer;

import tellarix.client.BotPovHud;

/**
 * Fabric client entrypoint: only the bot point-of-view HUD lives on the client; the mod's own
 * wiring runs from {@link TellaRixFabric} on the (integrated) server.
 */
public class TellaRixClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        BotPovHud.register();
    }
}
