/*
 * Gives every addition empty lifecycle hooks and a dispatch by name. evalMethod and
 * IsMethodSupport both scan getClass().getMethods(), so any public method a subclass declares,
 * inherits or overrides can be reached by its name without registering it anywhere. onInit reports
 * true unless a subclass overrides it.
 */
package com.privirix.sdk;

import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Base class of every addition. AdditionManager reaches an addition's own public methods by name
 * through evalMethod, so a subclass only declares the methods it supports.
 */
public class QCAddition
{
	public void onCreate(Bundle savedInstanceState)
	{
	}

	public void onDestroy()
	{
	}

	public boolean onInit(Map<String, String> args)
	{
		return true;
	}

	/**
	 * Runs this addition's public method of that name and argument count, and returns its result;
	 * null when there is no such method. What the method throws reaches the caller.
	 */
	public Object evalMethod(String method, Object... args)
	{
		for (Method m : getClass().getMethods())
		{
			// Only the name and the parameter count are compared. Among overloads with the same
			// count, the first one in getMethods order runs. An argument of the wrong type makes
			// invoke throw IllegalArgumentException, which is not caught here.
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length)
			{
				try
				{
					return m.invoke(this, args);
				}
				catch (InvocationTargetException e)
				{
					Throwable cause = e.getCause();
					// Unwraps the reflection wrapper so the caller sees the method's own exception
					// type, which is why AppStartTest can catch a NumberFormatException. Checked
					// exceptions are wrapped in a RuntimeException because evalMethod declares
					// none.
					if (cause instanceof RuntimeException) throw (RuntimeException) cause;
					if (cause instanceof Error) throw (Error) cause;
					throw new RuntimeException(cause);
				}
				catch (IllegalAccessException e)
				{
					throw new RuntimeException(e);
				}
			}
		}
		return null;
	}

	/**
	 * Inherited public methods count as well, so names such as onCreate or evalMethod return 1 for
	 * every addition.
	 */
	public int IsMethodSupport(String name)
	{
		for (Method m : getClass().getMethods())
		{
			if (m.getName().equals(name))
			{
				return 1;
			}
		}
		return 0;
	}
}
