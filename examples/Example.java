/*
 * Builds the mixed-integer problem in the class comment on one task, solves it and prints the
 * integer solution's status, objective and values; the optimum is 11 at x = 3, y = 1, where x + y
 * = 4 and x + 3y = 6 meet.
 */
import privelix.*;

/** Maximizes 3x + 2y subject to x + y <= 4, x + 3y <= 6, 0 <= x <= 3, y >= 0 integer. */
public class Example
{
    public static void main(String[] args) throws Exception
    {
	Task task = new Task(new Env(), 2, 2);
	final int LO = 2, UP = 3, RA = 4, MAX = 2, INT = 2, INTEGER = 2;
	task.appendvars(new double[] {3, 2}, new int[] {RA, LO}, new int[] {0, 0}, new int[] {0, 0},
			new double[] {0, 0}, new int[0], new double[0], new double[] {3, 0});
	// Rows are slices of the sub and val arrays: row 0 takes entries 0 to 2, giving x + y, and row
	// 1 entries 2 to 4, giving x + 3y.
	task.appendcons(new int[] {UP, UP}, new int[] {0, 2}, new int[] {2, 4}, new double[] {0, 0},
			new int[] {0, 1, 0, 1}, new double[] {1, 1, 1, 3}, new double[] {4, 6});
	task.putobjsense(MAX);
	task.putvartype(1, INT);
	task.optimize();

	int[] prosta = new int[1], solsta = new int[1];
	double[] xx = new double[2], obj = new double[1];
	// Outputs come back through one-element arrays, and a null skips that output.
	task.getsolution(INTEGER, prosta, solsta, null, null, null, null, xx, null, null, null, null, null, null);
	task.getprimalobj(INTEGER, obj);
	StringBuffer status = new StringBuffer();
	task.solstatostr(solsta[0], status);
	System.out.println("status " + status + ", objective " + obj[0] + ", x = " + xx[0] + ", y = " + xx[1]);
	task.dispose();
    }
}
