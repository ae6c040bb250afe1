// Stand-in for the OpenFeint SDK (not available here): the delegate that it tells of the
// dashboard and of sign-ins.
package com.openfeint.api;

import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

public abstract class OpenFeintDelegate
{
	public void onDashboardAppear() {}
	public void onDashboardDisappear() {}
	public void userLoggedIn(CurrentUser user) {}
	public void userLoggedOut(User user) {}
}
