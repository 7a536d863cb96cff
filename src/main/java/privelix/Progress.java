/*
 * Receives progress phases forwarded by a Task; its connect and disconnect hooks do nothing by
 * default.
 */
package privelix;

public abstract class Progress
{
    protected Progress()
    {
    }

    public abstract int progress(int phase);

    public void connect(Task task)
    {
    }

    public void disconnect()
    {
    }

}
