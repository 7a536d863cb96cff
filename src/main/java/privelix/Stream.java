/*
 * Receives text printed to a message stream; its connect and disconnect hooks do nothing by
 * default.
 */
package privelix;

public abstract class Stream
{
    public abstract void print(String msg);

    public void connect(Task task, int which)
    {
    }

    public void connect(Env env, int which)
    {
    }

    public void disconnect()
    {
    }

}
