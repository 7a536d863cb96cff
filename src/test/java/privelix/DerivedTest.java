/*
 * Tests calls that derive something from a task: a clone, a relaxed copy, an infeasible
 * subproblem, dual sensitivity ranges and solves with the basis. Each test builds the shared lp()
 * problem or a small one of its own, checks the results against values worked by hand, and
 * disposes every task it made.
 */
package privelix;

import static org.junit.Assert.*;
import static privelix.TaskTest.*;

import org.junit.Test;

public class DerivedTest
{
    @Test
    public void cloneIsAFullIndependentTask() throws Exception
    {
	Task t = lp();
	TaskContainer c = new TaskContainer();
	long n = Task.__get_task_counter();
	t.clonetask(c);
	Task u = c.get();
	// The clone is counted like any new task, and disposing it takes the count back to n.
	assertEquals(n + 1, Task.__get_task_counter());
	assertSame(t.getEnv(), u.getEnv());
	u.optimize();
	assertArrayEquals(new double[] {1.6, 1.2}, xx(u, 0), 1e-9);
	// A change to the clone's cost leaves the original's c0 at 1, so the two tasks share no
	// problem data.
	u.putcj(0, 5);
	double[] cj = new double[1];
	t.getcslice(0, 1, cj);
	assertEquals(1, cj[0], 0);
	u.dispose();
	assertEquals(n, Task.__get_task_counter());
	t.dispose();
    }

    @Test
    public void relaxprimalPricesTheCheapestBreaking() throws Exception
    {
	// x + y <= 1 breakable at 1 a unit, x + y >= 3 at 2 a unit, x, y >= 0 hard: break the first by 2.
	Task t = new Task(new Env(), 0, 0);
	t.appendvars(new double[] {1, 1}, new int[] {LO, LO}, new int[2], new int[2], new double[2], new int[0],
		     new double[0], new double[2]);
	t.appendcons(new int[] {UP, LO}, new int[] {0, 2}, new int[] {2, 4}, new double[] {0, 3},
		     new int[] {0, 1, 0, 1}, new double[] {1, 1, 1, 1}, new double[] {1, 0});
	TaskContainer c = new TaskContainer();
	// The weight arrays hold the per-unit price of moving each bound, and -1 marks a bound that
	// must hold. Raising row 0's bound from 1 to 3 costs 2 × 1 = 2, while lowering row 1's bound
	// from 3 to 1 costs 2 × 2 = 4, so the optimum is 2.
	t.relaxprimal(c, new double[] {-1, 2}, new double[] {1, -1}, new double[] {-1, -1}, new double[] {-1, -1});
	c.get().optimize();
	double[] obj = new double[1];
	c.get().getprimalobj(0, obj);
	assertEquals(2, obj[0], 1e-9);
	c.get().dispose();
	t.dispose();
    }

    @Test
    public void infeasibleSubproblemKeepsTheBrokenConstraints() throws Exception
    {
	Task t = lp();
	t.putsolution(0, null, null, null, new double[] {2, 6}, new double[] {2, 0}, null, null, null, null, null, null);
	TaskContainer c = new TaskContainer();
	// The subproblem is expected to keep a single constraint, the one with lower bound 4, which is
	// row 0 of lp(): x + 2y >= 4.
	t.getinfeasiblesubproblem(0, c);
	int[] n = new int[1], bk = new int[1];
	double[] bl = new double[1];
	c.get().getnumcon(n);
	assertEquals(1, n[0]);
	c.get().getbound(0, 0, bk, bl, new double[1]);
	assertEquals(4, bl[0], 0);
	c.get().dispose();
	t.dispose();
    }

    @Test
    public void dualSensitivityGivesTheRangesByHand() throws Exception
    {
	Task t = lp();
	// Asking for sensitivity before optimize is refused.
	try { t.dualsensitivity(new int[] {0}, null, null, new double[1], new double[1]); fail(); } catch (Error e) { }
	t.optimize();
	double[] left = new double[2], right = new double[2];
	// The point (1.6, 1.2) stays optimal while the cost vector is a nonnegative mix of the row
	// normals (1, 2) and (3, 1). With y's cost fixed at 1, x's cost ranges over [0.5, 3]; with x's
	// cost at 1, y's cost ranges over [1/3, 2].
	t.dualsensitivity(new int[] {0, 1}, null, null, left, right);
	assertArrayEquals(new double[] {0.5, 1.0 / 3}, left, 1e-9);
	assertArrayEquals(new double[] {3, 2}, right, 1e-9);
	t.dispose();
    }

    @Test
    public void solvewithbasisSolvesBothSystems() throws Exception
    {
	Task t = lp();
	t.optimize();
	int[] head = new int[2];
	t.initbasissolve(head);
	double[][] b = new double[2][2];
	double[] a = new double[1];
	// This loop builds the basis matrix b in the form the checks expect. A head entry below 2
	// gives a unit column for that row. Any other entry gives the negated column of A for variable
	// head - 2, and Math.max only keeps the index valid in the unit case, where the value read is
	// unused.
	for (int k = 0; k < 2; k++)
	    for (int i = 0; i < 2; i++) {
		t.getaij(i, Math.max(head[k] - 2, 0), a);
		b[i][k] = head[k] < 2 ? (i == head[k] ? 1 : 0) : -a[0];
	    }
	for (int transp = 0; transp < 2; transp++) {
	    double[] v = {1, 2};
	    int[] numnz = {2}, sub = {0, 1};
	    // v is overwritten with the solution of b·v = (1, 2), or of its transpose when transp is
	    // 1, so multiplying back must give 1 and 2.
	    t.solvewithbasis(transp, numnz, sub, v);
	    for (int i = 0; i < 2; i++) {
		double s = 0;
		for (int k = 0; k < 2; k++) s += (transp == 0 ? b[i][k] : b[k][i]) * v[k];
		assertEquals(i + 1, s, 1e-9);
	    }
	}
	t.dispose();
    }
}
