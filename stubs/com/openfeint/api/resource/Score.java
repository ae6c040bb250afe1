// Stand-in for the OpenFeint SDK (not available here): keeps the best score of each leaderboard
// and answers whether a submitted one beat it.
package com.openfeint.api.resource;

import java.util.Hashtable;

public class Score
{
	private static final Hashtable<String, Long> best = new Hashtable<String, Long>();
	private final long score;

	public Score(long score)
	{
		this.score = score;
	}

	public static abstract class SubmitToCB
	{
		public abstract void onSuccess(boolean newHighScore);
	}

	public void submitTo(Leaderboard leaderboard, SubmitToCB cb)
	{
		Long old = best.get(leaderboard.id);
		boolean newHighScore = old == null || score > old;
		if (newHighScore)
		{
			best.put(leaderboard.id, score);
		}
		cb.onSuccess(newHighScore);
	}
}
