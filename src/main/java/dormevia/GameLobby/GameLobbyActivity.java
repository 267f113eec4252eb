/*
 * Subclass of GameActivity with an empty body, inheriting all its behavior.
 */
package dormevia.GameLobby;

import common.GameActivity;

public class GameLobbyActivity extends GameActivity {
}
