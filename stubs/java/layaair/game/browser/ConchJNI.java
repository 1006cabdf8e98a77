/*
 * Stand-in for the game engine's native bridge: the engine that runs the game's JavaScript is not
 * part of this project, so each script handed to it is printed on a line of its own.
 */
package layaair.game.browser;

public class ConchJNI {
    public static void RunJS(String script) {
        System.out.println("[JS] RunJS " + script);
    }
}
