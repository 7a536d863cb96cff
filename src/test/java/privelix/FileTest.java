/*
 * Tests that a problem, a solution and branch priorities each come back unchanged after a write to
 * a file and a read from it. Also checks that the solve text reaches a linked file, and that
 * missing files and a nonconvex objective are refused. Each file comes from tmp().
 */
package privelix;

import static org.junit.Assert.*;
import static privelix.TaskTest.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class FileTest
{
    /**
     * Creates an empty temporary file that is removed when the JVM exits, and returns its path.
     */
    static String tmp() throws Exception
    {
	File f = File.createTempFile("privelix", ".txt");
	f.deleteOnExit();
	return f.getPath();
    }

    @Test
    public void problemWrittenAndReadGivesTheSameOptimum() throws Exception
    {
	Task t = lp(), u = new Task(new Env(), 0, 0);
	String f = tmp();
	t.writedata(f);
	// u starts empty, so the 2.8 optimum can come only from the file.
	u.readdata(f);
	u.optimize();
	double[] obj = new double[1];
	u.getprimalobj(0, obj);
	assertEquals(2.8, obj[0], 1e-9);
	t.dispose();
	u.dispose();
    }

    @Test
    public void solutionWrittenAndReadGivesTheSameValues() throws Exception
    {
	Task t = lp(), u = lp();
	String f = tmp();
	t.optimize();
	t.writesolution(0, f);
	u.readsolution(0, f);
	assertArrayEquals(xx(t, 0), xx(u, 0), 0);
	t.dispose();
	u.dispose();
    }

    @Test
    public void prioritiesWrittenAndReadAreTheSame() throws Exception
    {
	Task t = lp(), u = lp();
	String f = tmp();
	t.putvarbranchorder(1, 7, 2);
	t.writebranchpriorities(f);
	u.readbranchpriorities(f);
	int[] pri = new int[1], dir = new int[1];
	u.getvarbranchorder(1, pri, dir);
	assertEquals(7, pri[0]);
	assertEquals(2, dir[0]);
	t.dispose();
	u.dispose();
    }

    @Test
    public void linkedFileHoldsTheSolveText() throws Exception
    {
	Task t = lp();
	String f = tmp();
	// Stream 0's text goes to the file; the check reads it after dispose and expects the word
	// OPTIMAL.
	t.linkfiletotaskstream(0, f, 0);
	t.optimize();
	t.dispose();
	assertTrue(new String(Files.readAllBytes(new File(f).toPath())).contains("OPTIMAL"));
    }

    @Test
    public void badFilesAndNonConvexObjectiveAreRefused() throws Exception
    {
	Task t = lp();
	t.checkconvexity();
	// lp() minimizes, so a negative diagonal term in Q makes the objective nonconvex.
	t.putqobjij(1, 1, -1);
	try { t.checkconvexity(); fail(); } catch (Error e) { }
	try { t.readdata("/no/such/file"); fail(); } catch (Error e) { }
	try { t.readsolution(0, "/no/such/file"); fail(); } catch (Error e) { }
	t.dispose();
    }
}
