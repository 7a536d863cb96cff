/*
 * Weak reference, so holding it does not keep the Task from being collected.
 */
package privelix;

/**
 * @brief A weak reference to a Task.
 */
class WeakTaskRef extends java.lang.ref.WeakReference<Task>
{
    WeakTaskRef(Task task)
    {
	super(task);
    }
}
