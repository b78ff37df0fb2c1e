/*
 * Holds a hook that does nothing: onNotSpectating has an empty body, so frames without a spectated
 * bot leave the off-screen recordings untouched.
 */
package tellarix.client;

/**
 * CLIENT-ONLY: the recorder side of {@link BotPovHud}, which calls {@link #onNotSpectating()} on
 * every frame that shows no bot. {@link BotPovOffscreen} draws each recorded bot off the screen,
 * whatever the camera is on, so its recordings run until {@code record stop}.
 */
public final class BotPovRecorder {
    private BotPovRecorder() {
    }

    /** No bot is spectated this frame; the off-screen recordings go on. */
    public static void onNotSpectating() {
    }
}
