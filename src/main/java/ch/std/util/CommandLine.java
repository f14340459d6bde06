/*
 * Parses an argument array once, in the constructor, into two maps that the query methods read:
 * options with their values, and bare words together with options that were given without a value.
 */
package ch.std.util;

import ch.std.beans.MapBean;

/** builds a easyfull commandline
 */

public class CommandLine
{
    private static final String NO_KEY_ARG = "NO_KEY_ARG";

    private MapBean mapBean = new MapBean();
    private MapBean noKeyMapBean = new MapBean();

	public CommandLine(String[] args)
	{
		for(int i = 0; i < args.length; ++i)
		{
			String sArg = args[i];
			//a recognized argument starts with "-" and is followed by another argument
			if( sArg.startsWith("-") && (i < args.length-1) )
			{
				// When the next argument also starts with a dash, the option gets no value: it
				// maps to null and also counts as a bare word.
				if( args[i+1].startsWith("-") )
				{
					mapBean.setAttribute( sArg, null );
                                        noKeyMapBean.setAttribute( sArg, sArg );
				}
				else
				{
					mapBean.setAttribute( sArg, args[i+1] );
					i++;
				}
			}
			else
			{
				// A dash argument in last place also ends up here, and each hit overwrites
				// NO_KEY_ARG, so {"-h","x","-v"} gives -h=x and getArgument() returns -v.
				mapBean.setAttribute( NO_KEY_ARG, sArg );
                                noKeyMapBean.setAttribute( sArg, sArg );
			}
		}
	}
	public boolean hasNoKeyArgument(String s)
	{
            return noKeyMapBean.hasAttribute(s);
	}
	public boolean hasArgument()
	{
		return hasArgument(NO_KEY_ARG);
	}
	public boolean hasArgument(String s)
	{
		return mapBean.hasAttribute(s);
	}
	public String getArgument()
	{
		return getArgument(NO_KEY_ARG);
	}
	public String getArgument(String s)
	{
		return (String)mapBean.getAttribute(s);
	}

}
