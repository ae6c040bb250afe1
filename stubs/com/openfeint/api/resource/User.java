// Stand-in for the OpenFeint SDK (not available here): a user, with the friends its caller gives it.
package com.openfeint.api.resource;

import java.util.ArrayList;
import java.util.List;

public class User
{
	public String name;
	public final List<User> friends = new ArrayList<User>();
	private final String id;

	public User(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String userID()
	{
		return id;
	}

	public static abstract class GetFriendsCB
	{
		public abstract void onSuccess(List<User> friends);
	}

	public void getFriends(GetFriendsCB cb)
	{
		cb.onSuccess(new ArrayList<User>(friends));
	}
}
