/*
 * Enters a problem call by call and reads every part back: matrix, bounds, costs, constant term,
 * integer variables, Q and a cone. Then it removes a variable and checks that the cone and Q
 * follow the change. It also checks that bad input raises Error, ArrayLengthException or
 * ArrayIndexException and leaves the task usable.
 */
package privelix;

import static org.junit.Assert.*;
import static privelix.TaskTest.*;

import org.junit.Test;

public class ProblemTest
{
    @Test
    public void problemIsEnteredAndReadBack() throws Exception
    {
	Task t = new Task(new Env(), 0, 0);
	t.appendvars(new double[] {1, 2, 3}, new int[] {LO, LO, RA}, new int[3], new int[3], new double[3],
		     new int[0], new double[0], new double[] {0, 0, 5});
	t.appendcons(new int[] {UP, LO}, new int[] {0, 2}, new int[] {2, 2}, new double[] {0, 1},
		     new int[] {0, 1}, new double[] {1, 2}, new double[] {4, 0});
	// After these calls, row 0 holds 1 and 2 at columns 0 and 1, and row 1 holds 5 and 3 at
	// columns 0 and 2: four nonzeros.
	t.putavec(1, 2, new int[] {1}, new double[] {3});
	t.putaij(1, 0, 5);
	t.putcfix(7);
	t.putvartype(1, 2);
	t.putqobjij(0, 1, 2);
	t.appendcone(0, 0, new int[] {1, 2});
	int[] n = new int[1], bk = new int[1], sub = new int[2], ptrb = new int[3], ptre = new int[3];
	double[] v = new double[3], bl = new double[1], bu = new double[1];
	t.getnumanz(n);
	assertEquals(4, n[0]);
	t.getavec(0, 1, n, sub, v);
	assertArrayEquals(new int[] {0, 2}, sub);
	assertArrayEquals(new double[] {5, 3, 0}, v, 0);
	// As a column slice, columns 0, 1 and 2 hold 2, 1 and 1 entries, so their ends are 2, 3 and 4.
	t.getaslice(1, 0, 3, ptrb, ptre, new int[4], n, new double[4]);
	assertArrayEquals(new int[] {2, 3, 4}, ptre);
	t.getbound(1, 2, bk, bl, bu);
	assertEquals(RA, bk[0]);
	assertEquals(5, bu[0], 0);
	t.getc(v);
	assertArrayEquals(new double[] {1, 2, 3}, v, 0);
	t.getcfix(bl);
	assertEquals(7, bl[0], 0);
	t.getnumintvar(n);
	assertEquals(1, n[0]);
	// Q was set at (0, 1) and reads back at (1, 0), so either order finds the term.
	t.getqobjij(1, 0, bl);
	assertEquals(2, bl[0], 0);
	t.getcone(0, bk, bl, n, sub);
	assertArrayEquals(new int[] {1, 2}, sub);
	t.getprobtype(n);
	assertEquals(3, n[0]);
	// Removing variable 0 renumbers the cone's members from {1, 2} to {0, 1} and drops the only Q
	// term, since it used variable 0.
	t.remove(1, new int[] {0});
	t.getnumvar(n);
	assertEquals(2, n[0]);
	t.getcone(0, bk, bl, n, sub);
	assertArrayEquals(new int[] {0, 1}, sub);
	t.getnumqobjnz(n);
	assertEquals(0, n[0]);
	t.dispose();
    }

    @Test
    public void badInputThrowsAndTheTaskLivesOn() throws Exception
    {
	Task t = lp();
	try { t.putcj(2, 1); fail(); } catch (Error e) { }
	try { t.putbound(0, 0, 9, 0, 0); fail(); } catch (Error e) { }
	try { t.putavec(0, 0, new int[] {1, 1}, new double[] {1, 1}); fail(); } catch (Error e) { }
	try { t.getcslice(1, 0, new double[1]); fail(); } catch (Error e) { }
	// A length mismatch between index and value arrays raises ArrayLengthException, not Error.
	try { t.putclist(new int[] {0}, new double[0]); fail(); } catch (ArrayLengthException e) { }
	try {
	    // Index 2 points past lp()'s two variables, so this raises ArrayIndexException.
	    t.appendcons(new int[] {UP}, new int[] {0}, new int[] {1}, new double[1], new int[] {2},
			 new double[] {1}, new double[1]);
	    fail();
	} catch (ArrayIndexException e) { }
	int[] n = new int[1];
	t.getnumcon(n);
	// None of the refused calls added a row, so lp()'s two constraints remain.
	assertEquals(2, n[0]);
	t.dispose();
    }
}
