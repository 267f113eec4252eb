package dormevia.GameLobby;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
