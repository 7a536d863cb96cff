/*
 * Checked exception whose message reads call: argument, naming the call and the array with the
 * wrong length.
 */
package privelix;

/**
 * @brief Thrown when an array argument of a call has the wrong length.
 */
public class ArrayLengthException extends Exception
{
    public ArrayLengthException(String call, String argument)
    {
	super(call + ": " + argument);
    }
}
