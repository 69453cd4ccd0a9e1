/**
 * Passes the link at GameEngine.linkIndex to the platform on a separate thread, printing any
 * failure.
 */
final class PlatformLinkThread extends Thread {
    public final void run() {
        try {
            GameMidlet.instance.platformRequest(GameEngine.links[GameEngine.linkIndex]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
