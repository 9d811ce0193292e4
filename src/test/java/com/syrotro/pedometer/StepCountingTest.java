package com.syrotro.pedometer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The step counting of a training: the accelerometer magnitude goes through the MA(5) wave filter
 * and the shake checker, as MeasureService chains them.
 */
public class StepCountingTest {

	private static int countSteps(float amplitude, float stepsPerSecond, int seconds) throws Exception {
		FilterParam ma = new FilterParam();
		ma.setParamsMA(5);
		List<FilterParam> params = new ArrayList<FilterParam>();
		params.add(ma);
		WaveFilter filter = new WaveFilter(null, params);
		ShakeChecker checker = new ShakeChecker(9.8f, 9.8f, 1000f);
		int steps = 0;
		// 50 samples a second, timestamps in ms
		for (int i = 0; i < seconds * 50; i++) {
			long ms = i * 20L;
			float acc = 9.8f + amplitude * (float) Math.sin(2 * Math.PI * stepsPerSecond * ms / 1000.0);
			if (checker.isShake(filter.process(new Float[] { acc })[0], ms)) {
				steps++;
			}
		}
		return steps;
	}

	@Test
	public void aStepIsASwingBigAndQuickEnough() throws Exception {
		assertEquals(20, countSteps(4f, 2f, 10), 1);
		// a small tremor
		assertEquals(0, countSteps(0.5f, 2f, 10));
		// one swing every 4 s: high and low peaks are 2 s apart, past the 1000 ms threshold
		assertEquals(0, countSteps(4f, 0.25f, 20));
	}
}
