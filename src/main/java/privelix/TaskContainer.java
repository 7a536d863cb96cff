/*
 * Out-parameter holder: calls such as clonetask and relaxprimal fill its task field, and get reads
 * it back.
 */
package privelix;

/**
 * @brief Holds the Task that a native call hands back.
 */
public class TaskContainer
{
    private Task task;

    /**
     * @return the Task set by the native call, or null
     */
    public Task get()
    {
	return task;
    }
}
