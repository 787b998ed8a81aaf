/*
 * Tests the static NTC tables that map thermistor resistance to ambient temperature and back.
 * setNTCGroup picks the active table, setResitance sets a ratio that scales the table's
 * resistances, and getTemperature interpolates linearly between whole-degree entries.
 * getResitanceWithTemp goes the other way, rounding to the nearest degree. Both the table
 * reference and the ratio are static and shared, so the fixture saves NTC_ST_TR_MAPS and resets
 * the ratio to 1.0 around each test.
 */
package com.example.irtemperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The NTC tables that turn the thermometer's resistance into the ambient temperature. */
public class NTCResistanceTest {
    /**
     * The table reference found before each test, put back afterwards.
     */
    private double[][] group;

    @Before
    public void keepState() {
        group = NTCResistance.NTC_ST_TR_MAPS;
        NTCResistance.setResitance(1.0);
    }

    @After
    public void restoreState() {
        NTCResistance.NTC_ST_TR_MAPS = group;
        NTCResistance.setResitance(1.0);
    }

    @Test
    public void temperatureIsInterpolatedInTheChosenGroupScaledByTheRatio() {
        // Index 4 selects group 1 and index 3 selects group 0, so indexes past the end come back
        // round.
        NTCResistance.setNTCGroup(4);
        assertSame(NTCResistance.NTC_RESITANCE_GROUPS[1], NTCResistance.getNTCGoup());
        NTCResistance.setNTCGroup(3);
        assertSame(NTCResistance.NTC_RESITANCE_GROUPS[0], NTCResistance.getNTCGoup());

        assertEquals(25.0, NTCResistance.getTemperature(100.0), 0.0);
        // 102 lies between the 25-degree entry 100 and the 24-degree entry 104.5: 25 - 2/4.5 =
        // 24.5556.
        assertEquals(24.5556, NTCResistance.getTemperature(102.0), 1e-4);

        // With ratio 2.0 the same temperatures come from doubled resistances, so table values are
        // multiplied by the ratio.
        NTCResistance.setResitance(2.0);
        assertEquals(25.0, NTCResistance.getTemperature(200.0), 0.0);
        assertEquals(24.5556, NTCResistance.getTemperature(204.0), 1e-4);
    }

    @Test
    public void resistanceForATemperatureRoundsToTheNearestStepWithinTenToForty() {
        NTCResistance.setNTCGroup(0);

        // 24.3 rounds to 24, giving 104.5, and 24.6 rounds to 25, giving 100.0; 10 and 40 are the
        // bounds, and anything outside them gives 0.0.
        assertEquals(104.5, NTCResistance.getResitanceWithTemp(24.3), 0.0);
        assertEquals(100.0, NTCResistance.getResitanceWithTemp(24.6), 0.0);
        assertEquals(198.78, NTCResistance.getResitanceWithTemp(10), 0.0);
        assertEquals(53.19, NTCResistance.getResitanceWithTemp(40), 0.0);
        assertEquals(0.0, NTCResistance.getResitanceWithTemp(9.9), 0.0);
        assertEquals(0.0, NTCResistance.getResitanceWithTemp(40.1), 0.0);
    }
}
