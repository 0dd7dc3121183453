package com.dalrolio.capital.util.solver;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SolverMainsTest {

    @Test(timeout = 30000)
    public void polynomialFitPrintsItsCoefficients() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            CurveFitterPolinomial.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // the cubic through the four points, solved by hand in exact fractions: a0 + a1 x + a2 x^2 + a3 x^3
        double[] expected = {2.0689814891941585, -215.927346778856, -798.0586229840762, -1084.280658364291};
        String[] lines = printed.toString().trim().split("\\R");
        assertEquals(4, lines.length);
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], Double.parseDouble(lines[i].substring(lines[i].indexOf('=') + 1).trim()), 1e-6 * Math.abs(expected[i]));
        }
    }

    @Test(timeout = 30000)
    public void levMarSolverCallsLmnc() {
        final List<String> calls = new ArrayList<String>();
        Logger functionLog = Logger.getLogger(com.jniwrapper.Function.class);
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                calls.add(String.valueOf(event.getMessage()));
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        Level level = functionLog.getLevel();
        functionLog.setLevel(Level.DEBUG);
        functionLog.addAppender(appender);
        try {
            LevMarSolver.main(new String[0]);
        } finally {
            functionLog.removeAppender(appender);
            functionLog.setLevel(level);
        }
        assertTrue(calls.toString(), calls.toString().contains("native call LMNC"));
    }
}
