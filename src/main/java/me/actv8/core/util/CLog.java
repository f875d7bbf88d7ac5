/*
 * Debug logging facade that, only while A8DataDic.isDebugActive is set, sends tag and message
 * pairs to a logger class found by reflection. init resolves that class and five (String, String)
 * methods. Each of i, d, v, w and e calls init lazily on first use and then invokes its method
 * with a null receiver, so the resolved methods must be static. If the lookup throws, every level
 * instead prints the tag, a separator and the message to standard output, or to standard error for
 * e. Reflection errors during invoke are printed, not rethrown.
 */
package me.actv8.core.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CLog
{
	/**
	 * Set after the first init whether or not the lookup succeeded, so a failed lookup is never
	 * retried.
	 */
	static boolean isInit = false;
	/**
	 * True once the reflective lookup failed; it selects the print fallback in every level method.
	 */
	static boolean oneArg = false;
	
	static Method info;
	static Method verbose;
	static Method debug;
	static Method warning;
	static Method error;
	
	public static void init()
	{
		Class<?> loggerClass = null;
		try
		{
			// If any one of the five methods is missing, control also lands in the catch; fields
			// resolved before it stay set but are ignored because oneArg becomes true.
			loggerClass = Class.forName(WatermarkTrigger.distpathStatus(""));
			info = loggerClass.getMethod(WatermarkTrigger.distpathStatus(""), String.class, String.class);
			verbose = loggerClass.getMethod(WatermarkTrigger.distpathStatus(""), String.class, String.class);
			debug = loggerClass.getMethod(WatermarkTrigger.distpathStatus(""), String.class, String.class);
			warning = loggerClass.getMethod(WatermarkTrigger.distpathStatus(""), String.class, String.class);
			error = loggerClass.getMethod(WatermarkTrigger.distpathStatus(""), String.class, String.class);
		}catch(Exception e)
		{
			// Logger class not available: fall back to standard output
			System.err.println(WatermarkTrigger.distpathStatus("") + e.getLocalizedMessage());
			oneArg = true;
		}
		isInit = true;
	}
	
	private CLog()
	{
		
	}
	
	public static void i(String tag, String msg)
	{
		// Checked before init, so nothing is resolved by reflection while debug output is off.
		if(!A8DataDic.isDebugActive)
			return;
		
		if(!isInit)
			init();
		
		try
		{
			if(oneArg)
			{
				System.out.println(tag + WatermarkTrigger.distpathStatus("") + msg);
			}else
			{
				// The null receiver works only for a static method; an exception thrown inside the
				// logger arrives wrapped as InvocationTargetException.
				info.invoke(null, tag, msg);
			}
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void d(String tag, String msg)
	{
		if(!A8DataDic.isDebugActive)
			return;
		
		if(!isInit)
			init();
		
		try
		{
			if(oneArg)
			{
				System.out.println(tag + WatermarkTrigger.distpathStatus("") + msg);
			}else
			{
				debug.invoke(null, tag, msg);
			}
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void v(String tag, String msg)
	{
		if(!A8DataDic.isDebugActive)
			return;
		
		if(!isInit)
			init();
		
		try
		{
			if(oneArg)
			{
				System.out.println(tag + WatermarkTrigger.distpathStatus("") + msg);
			}else
			{
				verbose.invoke(null, tag, msg);
			}
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void w(String tag, String msg)
	{
		if(!A8DataDic.isDebugActive)
			return;
		
		if(!isInit)
			init();
		
		try
		{
			if(oneArg)
			{
				System.out.println(tag + WatermarkTrigger.distpathStatus("") + msg);
			}else
			{
				warning.invoke(null, tag, msg);
			}
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void e(String tag, String msg)
	{
		if(!A8DataDic.isDebugActive)
			return;
		
		if(!isInit)
			init();
		
		try
		{
			if(oneArg)
			{
				System.err.println(tag + WatermarkTrigger.distpathStatus("") + msg);
			}else
			{
				error.invoke(null, tag, msg);
			}
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}
}
