// Stand-in for the OpenFeint SDK (not available here): the settings that GluOpenFeint fills.
package com.openfeint.api;

public class OpenFeintSettings
{
	public String name;
	public String key;
	public String secret;
	public String id;

	public OpenFeintSettings(String name, String key, String secret, String id)
	{
		this.name = name;
		this.key = key;
		this.secret = secret;
		this.id = id;
	}
}
