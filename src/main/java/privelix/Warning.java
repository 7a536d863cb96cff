/*
 * Checked exception carrying a message; in the tests, an optimize stopped by its Progress raises
 * it.
 */
package privelix;

/**
 * @brief Thrown by the native calls of a Task when a call ends short of its goal.
 */
public class Warning extends Exception
{
    public Warning(String msg)
    {
	super(msg);
    }
}
