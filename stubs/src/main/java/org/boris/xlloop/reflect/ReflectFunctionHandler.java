package org.boris.xlloop.reflect;

import org.boris.xlloop.FunctionHandler;
import org.boris.xlloop.handler.FunctionInformation;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for XLLoop's ReflectFunctionHandler: registers the public static methods of classes as
 * spreadsheet functions, named by namespace plus the XLFunction name (or else the method name), and
 * calls them by name, converting the arguments to the parameter types.
 */
public class ReflectFunctionHandler implements FunctionHandler {

	private final Map<String, List<Method>> methods = new LinkedHashMap<String, List<Method>>();
	private final List<FunctionInformation> functions = new ArrayList<FunctionInformation>();

	public void addMethods(String namespace, Class<?> clazz) {
		for (Method method : clazz.getMethods()) {
			if (!Modifier.isStatic(method.getModifiers())) {
				continue;
			}
			XLFunction annotation = method.getAnnotation(XLFunction.class);
			String name = namespace + (annotation != null && !annotation.name().isEmpty() ? annotation.name() : method.getName());
			List<Method> overloads = methods.get(name);
			if (overloads == null) {
				overloads = new ArrayList<Method>();
				methods.put(name, overloads);
				functions.add(new FunctionInformation(name, annotation != null ? annotation.help() : "",
						annotation != null ? annotation.category() : "", annotation != null ? annotation.args() : new String[0]));
			}
			overloads.add(method);
		}
	}

	public List<FunctionInformation> getFunctions() {
		return functions;
	}

	public boolean hasFunction(String name) {
		return methods.containsKey(name);
	}

	public Object execute(String name, Object[] args) throws Exception {
		List<Method> overloads = methods.get(name);
		if (overloads != null) {
			for (Method method : overloads) {
				if (method.getParameterTypes().length == args.length) {
					Object[] converted = new Object[args.length];
					for (int i = 0; i < args.length; i++) {
						converted[i] = convert(args[i], method.getParameterTypes()[i]);
					}
					return method.invoke(null, converted);
				}
			}
		}
		throw new IllegalArgumentException("No function " + name + " taking " + args.length + " arguments");
	}

	/**
	 * This stub gets its arguments as the strings split from a request line, so it parses text
	 * into the parameter type, and it truncates int and long values from a parsed double ("2.9"
	 * gives 2). XLLoop itself hands its handlers XLoper values, not strings.
	 */
	private static Object convert(Object arg, Class<?> type) {
		if (arg == null || type.isInstance(arg) || !(arg instanceof String)) {
			return arg;
		}
		String text = (String) arg;
		if (type == double.class || type == Double.class) {
			return Double.valueOf(text);
		}
		if (type == float.class || type == Float.class) {
			return Float.valueOf(text);
		}
		if (type == int.class || type == Integer.class) {
			return (int) Double.parseDouble(text);
		}
		if (type == long.class || type == Long.class) {
			return (long) Double.parseDouble(text);
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(text);
		}
		return arg;
	}
}
