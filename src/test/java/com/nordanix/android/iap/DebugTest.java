/*
 * Checks that Debug.getTouchEventAsString names an action from its low byte, so 0x105 and 0x206
 * read as pointer down and up, and that an unknown code is flagged.
 */
package com.nordanix.android.iap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DebugTest
{
	@Test
	public void touchActionsAreNamedWithThePointerIndexMaskedOff()
	{
		assertEquals("ACTION_DOWN", Debug.getTouchEventAsString(0));
		assertEquals("ACTION_POINTER_DOWN (0x105)", Debug.getTouchEventAsString(0x105));
		assertEquals("ACTION_POINTER_UP (0x206)", Debug.getTouchEventAsString(0x206));
		assertEquals("UNKNOWN (0x7) (probably multi-touch)", Debug.getTouchEventAsString(7));
	}
}
