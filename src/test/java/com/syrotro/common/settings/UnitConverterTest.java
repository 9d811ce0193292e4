package com.syrotro.common.settings;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/**
 * The conversions between the stored units (m, m/s) and the display units of the metric and the US
 * unit system that no screen test reaches, stored numbers in a comma locale, and the date format
 * that the rally server's rows are read back with. None of these paths reads a string, so no
 * Context is needed.
 */
public class UnitConverterTest {

	private static final UnitConverter METRIC = new UnitConverter(null, 0);
	private static final UnitConverter US = new UnitConverter(null, 1);

	@Test
	public void distanceUsIsMilesAndRoundTrips() {
		assertEquals(1609, US.getValueDistance(1f));
		assertEquals(1f, US.getViewDistance(1609.344f), 1e-6f);
		// a typed target of 3 miles comes back as 3 miles
		assertEquals(3f, US.getViewDistance(US.getValueDistance(3f)), 0.001f);
	}

	@Test
	public void speedBothWays() {
		assertEquals(18f, METRIC.getViewSpeed(5f), 1e-4f);
		assertEquals(5f, METRIC.convertKMPHToMPS(METRIC.getViewSpeed(5f)), 1e-5f);
		// 10 mph = 4.4704 m/s
		assertEquals(10f, US.getViewSpeed(4.4704f), 1e-4f);
	}

	@Test
	public void storedWeightTextReadsBackInACommaLocale() {
		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			String stored = UnitConverter.convertFloatToString("0.0", 72.5f);
			assertEquals(72.5f, UnitConverter.convertStringToFloat(stored), 0f);
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void sdf5RoundTripsToTheSecond() throws Exception {
		Date date = new Date(1357000000000L);
		String text = CommonDefine.SDF5.format(date);
		assertEquals(date, CommonDefine.SDF5.parse(text));
		assertEquals(text, CommonDefine.SDF5.format(CommonDefine.SDF5.parse(text)));
	}
}
