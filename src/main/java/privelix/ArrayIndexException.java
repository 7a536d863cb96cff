/*
 * Checked exception whose message reads call: argument, naming the call and its out-of-range array
 * argument.
 */
package privelix;

/**
 * @brief Thrown when an array argument of a call holds an index out of range.
 */
public class ArrayIndexException extends Exception
{
    public ArrayIndexException(String call, String argument)
    {
	super(call + ": " + argument);
    }
}
