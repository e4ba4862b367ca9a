/*
 * Holds one process-wide static flag, false until some caller sets it.
 */
package app.command;

public class SessionState extends CommandBase {
    public static boolean enabled;
}
