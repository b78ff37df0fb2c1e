package tellarix.client;

/**
 * CLIENT-ONLY: the recorder side of {@link BotPovHud}. PoV recording lasts while a bot is being
 * watched; the HUD calls {@link #onNotSpectating()} on every frame that shows no bot, and any
 * recording {@link BotPovOffscreen} is making ends there.
 */
public final class BotPovRecorder {
    private BotPovRecorder() {
    }

    /** No bot is spectated this frame: every running recording is stopped (nothing if none runs). */
    public static void onNotSpectating() {
        BotPovOffscreen.stopAll();
    }
}
