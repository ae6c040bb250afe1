// Stand-in for the OpenFeint SDK (not available here): keeps each achievement's progress, in
// percent, and answers completed at 100.
package com.openfeint.api.resource;

import java.util.Hashtable;

public class Achievement
{
	private static final Hashtable<String, Float> progress = new Hashtable<String, Float>();
	private final String id;

	public Achievement(String id)
	{
		this.id = id;
	}

	public static abstract class UpdateProgressionCB
	{
		public abstract void onSuccess(boolean completed);
	}

	public void updateProgression(float percent, UpdateProgressionCB cb)
	{
		Float old = progress.get(id);
		float now = (old == null) ? percent : Math.max(old, percent);
		progress.put(id, now);
		cb.onSuccess(now >= 100f);
	}
}
