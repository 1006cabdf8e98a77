/*
 * Stand-in for the game engine's Java-to-JS callback: the engine that runs the game's JavaScript is
 * not part of this project, so each callback handed to it is printed on a line of its own.
 */
package layaair.game.browser;

public class ExportJavaFunction {
    public static void CallBackToJS(Class<?> cls, String methodName, Object value) {
        System.out.println("[JS] CallBackToJS " + cls.getSimpleName() + "." + methodName + " " + value);
    }
}
