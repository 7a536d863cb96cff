/*
 * Stateless environment; the tests expect a Task's getEnv to return this very instance.
 */
package privelix;

/**
 * @brief The environment a Task is created with.
 */
public class Env
{
    public Env()
    {
    }
}
