/*
 * Tests parameters set by name, their file round trip, and name lookups for rows and columns. Also
 * checks that code-to-text conversions come back unchanged, that information items are filled
 * after optimize, and that unknown names, values and codes are refused.
 */
package privelix;

import static org.junit.Assert.*;
import static privelix.TaskTest.*;

import java.io.File;
import org.junit.Test;

public class ParamTest
{
    @Test
    public void parameterByNameLimitsOptimizeAndSurvivesItsFile() throws Exception
    {
	Task t = lp();
	int[] k = new int[1], v = new int[1];
	t.putparam("it_lim", "0");
	t.isintparname("it_lim", k);
	t.getintparam(k[0], v);
	assertEquals(0, v[0]);
	t.optimizetrm(v);
	// With it_lim at 0, optimizetrm returns a termination code instead of throwing.
	assertEquals(8, v[0]);
	File f = File.createTempFile("params", ".txt");
	t.writeparamfile(f.getPath());
	// setdefaults clears it_lim, so reading 0 again proves readparamfile loaded the file named by
	// param_file.
	t.setdefaults();
	t.putnastrparam("param_file", f.getPath());
	t.readparamfile();
	t.getintparam(k[0], v);
	assertEquals(0, v[0]);
	f.delete();
	t.dispose();
    }

    @Test
    public void namesAreFoundAgain() throws Exception
    {
	Task t = lp();
	t.putname(0, 1, "c1");
	t.putname(1, 0, "x0");
	int[] asgn = new int[1], index = new int[1];
	t.getnameindex(0, "c1", asgn, index);
	assertEquals(1, index[0]);
	t.getnameindex(1, "x0", asgn, index);
	assertEquals(0, index[0]);
	// c1 names a constraint, so looking it up among the variables gives asgn 0.
	t.getnameindex(1, "c1", asgn, index);
	assertEquals(0, asgn[0]);
	t.dispose();
    }

    @Test
    public void codesGoToTextAndBackAndInformationFollowsOptimize() throws Exception
    {
	Task t = lp();
	StringBuffer s = new StringBuffer();
	int[] c = new int[1];
	t.sktostr(3, s);
	t.strtosk(s.toString(), c);
	assertEquals(3, c[0]);
	t.conetypetostr(1, s);
	t.strtoconetype(s.toString(), c);
	assertEquals(1, c[0]);
	t.optimize();
	// The first argument picks the kind of item: 1 for the integer sim_iter and 0 for the double
	// primal_obj, which equals the 2.8 optimum.
	t.getinfindex(1, "sim_iter", c);
	t.getintinf(c[0], c);
	assertTrue(c[0] > 0);
	double[] d = new double[1];
	t.getinfindex(0, "primal_obj", c);
	t.getdouinf(c[0], d);
	assertEquals(2.8, d[0], 1e-9);
	t.dispose();
    }

    @Test
    public void unknownNamesAndCodesThrow() throws Exception
    {
	Task t = lp();
	try { t.putnaintparam("no_such", 1); fail(); } catch (Error e) { }
	// A value given as text must parse as a number for a double parameter.
	try { t.putparam("tol_bnd", "x"); fail(); } catch (Error e) { }
	try { t.putintparam(0, 9); fail(); } catch (Error e) { }
	try { t.sktostr(9, new StringBuffer()); fail(); } catch (Error e) { }
	try { t.strtosk("XX", new int[1]); fail(); } catch (Error e) { }
	try { t.getinfindex(0, "no_such", new int[1]); fail(); } catch (Error e) { }
	t.dispose();
    }
}
