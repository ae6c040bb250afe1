// Stand-in for the OpenFeint SDK (not available here): the signed-in user.
package com.openfeint.api.resource;

public class CurrentUser extends User
{
	public CurrentUser(String id, String name)
	{
		super(id, name);
	}
}
