/*
 * Checked exception carrying a message; the tests expect it whenever a Task call is refused.
 */
package privelix;

/**
 * @brief Thrown by the native calls of a Task.
 */
public class Error extends Exception
{
    public Error(String msg)
    {
	super(msg);
    }
}
