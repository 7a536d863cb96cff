/*
 * Stream that writes each message to standard output and flushes it, so the text shows while a
 * call is still running.
 */
package privelix;

/**
 * @brief The Stream a Task puts on stream 0: prints each message to System.out as it comes.
 */
public class StreamPrinter extends Stream
{
    public void print(String msg)
    {
	System.out.print(msg);
	System.out.flush();
    }
}
