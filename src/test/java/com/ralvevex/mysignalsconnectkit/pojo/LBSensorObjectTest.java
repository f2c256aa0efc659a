/*
 * Checks the blank state of LBSensorObject, the defaults that preloadValues fills in, and cloning.
 * It also checks how body-position numbers map to readable names from the app's string resources.
 */
package com.ralvevex.mysignalsconnectkit.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LBSensorObjectTest {

	@Test
	public void holdsZeroedReadingsWithUnitsAndCopies() throws Exception {
		LBSensorObject sensor = LBSensorObject.newInstance();
		// A new instance has no units until preloadValues runs.
		assertNull(sensor.temperature_unit);
		sensor.pulse_value = 80;
		// Preloading resets the readings, so the pulse of 80 becomes 0, and fills in each unit.
		LBSensorObject.preloadValues(sensor);
		assertEquals(0, sensor.pulse_value);
		assertEquals("bpm", sensor.pulse_unit);
		assertEquals("\u00baC", sensor.temperature_unit);
		assertEquals("mg/dl", sensor.glucometer_unit);

		sensor.scale_weight_value = 72;
		// The clone is a separate object that carries both the weight of 72 and the preloaded
		// unit.
		LBSensorObject copy = (LBSensorObject) sensor.clone();
		assertNotSame(sensor, copy);
		assertEquals(72, copy.scale_weight_value);
		assertEquals("kg", copy.scale_weight_unit);
	}

	@Test
	public void namesBodyPositionsFromStringResources() {
		Context context = RuntimeEnvironment.getApplication();
		// Positions 1, 3 and 5 read their names through the context. Positions 0, 6 and 42 return
		// an empty string even with a null context.
		assertEquals("Prone", LBSensorObject.convertToHumanReadablePosition(1, context));
		assertEquals("Right lateral", LBSensorObject.convertToHumanReadablePosition(3, context));
		assertEquals("Stand", LBSensorObject.convertToHumanReadablePosition(5, context));
		assertEquals("", LBSensorObject.convertToHumanReadablePosition(0, null));
		assertEquals("", LBSensorObject.convertToHumanReadablePosition(6, null));
		assertEquals("", LBSensorObject.convertToHumanReadablePosition(42, null));
	}
}
