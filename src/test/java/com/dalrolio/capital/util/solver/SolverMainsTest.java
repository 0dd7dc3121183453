/*
 * Runs the polynomial curve fitter's main with standard output captured, then checks that it
 * prints exactly four lines, each with a coefficient after an equals sign, within a relative
 * tolerance of one in a million.
 */
package com.dalrolio.capital.util.solver;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;

public class SolverMainsTest {

    @Test(timeout = 30000)
    public void polynomialFitPrintsItsCoefficients() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each printed line into the buffer.
        System.setOut(new PrintStream(printed, true));
        try {
            CurveFitterPolinomial.main(new String[0]);
        } finally {
            // Restored in finally, so a failing main does not leave later output going into this
            // buffer.
            System.setOut(out);
        }
        // the cubic through the four points, solved by hand in exact fractions: a0 + a1 x + a2 x^2 + a3 x^3
        double[] expected = {2.0689814891941585, -215.927346778856, -798.0586229840762, -1084.280658364291};
        // \R matches any line break, so the split does not depend on the platform's separator.
        String[] lines = printed.toString().trim().split("\\R");
        assertEquals(4, lines.length);
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], Double.parseDouble(lines[i].substring(lines[i].indexOf('=') + 1).trim()), 1e-6 * Math.abs(expected[i]));
        }
    }
}
