/*
 * Venue constants, each with a display name and a morning tag code. fromName matches the display
 * name ignoring case and returns null when nothing matches, including for a null argument.
 */
package com.dalrolio.capital.model.enums;

public enum BAMLUSExchange
{
	BYX("BATS Y", "85"),
	BATS("BATS Z", "54"),
	ARCA("NYSE Arca", "39"),
	INET("NASDAQ OMX", "44");
	
	private final transient String name;
	private final transient String morningTag;
	
	private BAMLUSExchange(String name, String morningTag)
	{
		this.name = name;
		this.morningTag = morningTag;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getMorningTag()
	{
		return morningTag;
	}
	
	public static BAMLUSExchange fromName(String s)
	{
		for (BAMLUSExchange exchange: values())
		{
			if (exchange.getName().equalsIgnoreCase(s))
			{
				return exchange;
			}
		}
		
		return null;
	}
}
