/*
 * Holds the fixtures shared by the other tests through static import: recording Stream and
 * Progress classes, the bound constants and the lp() builder. It also tests how the task counter
 * tracks creation and disposal, the order of connect and disconnect events when a stream or
 * progress is swapped, and how putSCeval checks its two groups of arrays.
 */
package privelix;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;

public class TaskTest
{
    /** Records what a Task does with its Stream. */
    static class Log extends Stream
    {
	/**
	 * Events are kept in call order, so the tests can compare the whole sequence.
	 */
	List<String> ev = new ArrayList<>();
	public void print(String msg) { ev.add("print " + msg); }
	public void connect(Task task, int which) { ev.add("connect " + which); }
	public void disconnect() { ev.add("disconnect"); }
    }

    /** Records the phases and answers with stop. */
    static class Prog extends Progress
    {
	List<Integer> phases = new ArrayList<>();
	/**
	 * Value returned by every progress call; 0 lets the solve go on, and the tests set 1 to stop
	 * it.
	 */
	int stop;
	public int progress(int phase) { phases.add(phase); return stop; }
	public void connect(Task task) { phases.add(-1); }
	public void disconnect() { phases.add(-2); }
    }

    static final int LO = 2, UP = 3, RA = 4;

    /** min x + y subject to x + 2y >= 4, 3x + y >= 6, x, y >= 0: optimum 2.8 at (1.6, 1.2). */
    static Task lp() throws Exception
    {
	Task t = new Task(new Env(), 0, 0);
	t.appendvars(new double[] {1, 1}, new int[] {LO, LO}, new int[] {0, 0}, new int[] {0, 0}, new double[2],
		     new int[0], new double[0], new double[2]);
	t.appendcons(new int[] {LO, LO}, new int[] {0, 2}, new int[] {2, 4}, new double[] {4, 6},
		     new int[] {0, 1, 0, 1}, new double[] {1, 2, 3, 1}, new double[2]);
	return t;
    }

    static double[] xx(Task t, int whichsol) throws Exception
    {
	// The array is sized from the task's current variable count, so it fits whatever problem t
	// holds.
	double[] x = new double[numvar(t)];
	t.getsolution(whichsol, null, null, null, null, null, null, x, null, null, null, null, null, null);
	return x;
    }

    static int numvar(Task t) throws Exception
    {
	int[] n = new int[1];
	t.getnumvar(n);
	return n[0];
    }

    @Test
    public void newTaskIsCountedAndKeepsItsEnv()
    {
	Env env = new Env();
	long n = Task.__get_task_counter();
	Task t = new Task(env, 0, 0);
	assertEquals(n + 1, Task.__get_task_counter());
	assertSame(env, t.getEnv());
	t.dispose();
    }

    @Test
    public void disposeUncountsOnce()
    {
	Task t = new Task(new Env(), 0, 0);
	long n = Task.__get_task_counter();
	t.dispose();
	assertEquals(n - 1, Task.__get_task_counter());
	// A second dispose and a later finalize leave the count alone, so a task is uncounted only
	// once.
	t.dispose();
	t.finalize();
	assertEquals(n - 1, Task.__get_task_counter());
    }

    @Test
    public void streamsAndProgressAreSwappedInOrder() throws Exception
    {
	Task t = new Task(new Env(), 0, 0);
	Log a = new Log();
	t.set_Stream(1, a);
	// Connecting a stream on a slot that already has one first disconnects the old one, so every
	// connect is paired with a disconnect.
	t.connectStream(a, 1);
	t.set_Stream(1, null);
	assertEquals(Arrays.asList("connect 1", "disconnect", "connect 1", "disconnect"), a.ev);
	// Slot 4 is past the end of the stream slots.
	try { t.set_Stream(4, a); fail(); } catch (ArrayIndexOutOfBoundsException e) { }
	Prog p = new Prog();
	t.set_Progress(p);
	t.connectProgress(p);
	t.set_Progress(null);
	assertEquals(Arrays.asList(-1, -2, -1, -2), p.phases);
	t.dispose();
    }

    @Test
    public void putSCevalChecksEachGroup() throws Exception
    {
	Task t = new Task(new Env(), 0, 0);
	int[] i = {0};
	double[] d = {1};
	// The first group fails when one of its arrays is null.
	try { t.putSCeval(i, null, d, d, d, null, null, null, null, null, null); fail(); }
	catch (ArrayLengthException e) { }
	try { t.putSCeval(i, i, d, new double[2], d, null, null, null, null, null, null); fail(); }
	catch (ArrayLengthException e) { }
	// In the second group, a value array of length 0 against index arrays of length 1 fails.
	try { t.putSCeval(null, null, null, null, null, i, i, i, d, d, new double[0]); fail(); }
	catch (ArrayLengthException e) { }
	t.putSCeval(i, i, d, d, d, i, i, i, d, d, d);
	t.clearSCeval();
	// After clearSCeval, the first group on its own is accepted, with the second group left null.
	t.putSCeval(i, i, d, d, d, null, null, null, null, null, null);
	t.dispose();
    }
}
