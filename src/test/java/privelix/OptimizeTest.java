/*
 * Tests optimize on lp() and on an integer version of it. Also checks which stream receives the
 * solve text, how the Progress callback stops a solve, and the cases where optimize or a solution
 * query is refused.
 */
package privelix;

import static org.junit.Assert.*;
import static privelix.TaskTest.*;

import org.junit.Test;

public class OptimizeTest
{
    @Test
    public void linearProblemReachesTheOptimum() throws Exception
    {
	Task t = lp();
	t.optimize();
	int[] prosta = new int[1], solsta = new int[1];
	double[] obj = new double[1];
	t.getsolutionstatus(0, prosta, solsta);
	// Primal and dual objectives both equal 2.8, as they must at a linear optimum.
	assertEquals(5, solsta[0]);
	t.getprimalobj(0, obj);
	assertEquals(2.8, obj[0], 1e-9);
	t.getdualobj(0, obj);
	assertEquals(2.8, obj[0], 1e-9);
	assertArrayEquals(new double[] {1.6, 1.2}, xx(t, 0), 1e-9);
	t.dispose();
    }

    @Test
    public void integerProblemReachesTheIntegerOptimum() throws Exception
    {
	Task t = lp();
	// With both variables integer, 2.8 rounds up to 3. The only integer point with x + y = 3 that
	// meets both rows is (2, 1): 2 + 2 = 4 and 6 + 1 = 7. The result is read as solution 2.
	t.putvartypelist(new int[] {0, 1}, new int[] {2, 2});
	t.optimize();
	double[] obj = new double[1];
	t.getprimalobj(2, obj);
	assertEquals(3, obj[0], 1e-9);
	double[] x = xx(t, 2);
	assertEquals(3, x[0] + x[1], 1e-9);
	t.dispose();
    }

    @Test
    public void onlyAConnectedStreamReceivesTheSolveText() throws Exception
    {
	Task t = lp();
	Log a = new Log(), b = new Log();
	t.set_Stream(0, a);
	t.optimize();
	// a's first event is its connect, so more than one event means print calls followed.
	int n = a.ev.size();
	assertTrue(n > 1);
	t.set_Stream(0, null);
	t.set_Stream(1, b);
	t.optimize();
	t.solutionsummary(1);
	// Detaching a adds only its disconnect event, so the second solve's text went to b alone. b's
	// event 0 is its connect, which is why the check reads event 1.
	assertEquals(n + 1, a.ev.size());
	assertTrue(b.ev.get(1).contains("OPT"));
	t.dispose();
    }

    @Test
    public void progressIsCalledAndStopsTheSolve() throws Exception
    {
	Task t = lp();
	// Making a variable integer gives the solve the progress calls that the checks below rely on.
	t.putvartype(0, 2);
	Prog p = new Prog();
	t.set_Progress(p);
	t.optimize();
	assertTrue(p.phases.contains(0));
	// A nonzero answer from progress stops the solve: optimizetrm reports the stop as a code,
	// while optimize throws a Warning.
	p.stop = 1;
	int[] trm = new int[1];
	t.optimizetrm(trm);
	assertEquals(13, trm[0]);
	try { t.optimize(); fail(); } catch (Warning e) { }
	t.dispose();
    }

    @Test
    public void refusalsAndUndefinedSolutions() throws Exception
    {
	Task t = lp();
	try { t.getprimalobj(0, new double[1]); fail(); } catch (Error e) { }
	t.putqobjij(0, 0, 1);
	try { t.optimize(); fail(); } catch (Error e) { }
	// Empty lists remove the Q entry, which lets the later optimize succeed once clearSCeval has
	// run.
	t.putqobj(new int[0], new int[0], new double[0]);
	t.putSCeval(new int[] {0}, new int[] {0}, new double[1], new double[1], new double[1], null, null, null, null, null, null);
	try { t.optimize(); fail(); } catch (Error e) { }
	t.clearSCeval();
	t.optimize();
	t.undefsolution(0);
	try { t.getsolutionslice(0, 1, 0, 2, new double[2]); fail(); } catch (Error e) { }
	t.dispose();
    }
}
