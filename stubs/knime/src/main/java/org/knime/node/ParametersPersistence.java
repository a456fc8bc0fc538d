/*
 * Stand-in for the KNIME API (not KNIME's code): saves and loads a parameters object (new-style
 * NodeParameters and WebUI DefaultNodeSettings alike) by reflection. The key of a field is its name; a
 * field with @Persistor is written by its persistor; @Migrate(loadDefaultIfAbsent = true) keeps the
 * field's initial value when its keys are absent; @Migration replaces the value when a migration's
 * matcher accepts the settings.
 */
package org.knime.node;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

public final class ParametersPersistence {

	private ParametersPersistence() {
	}

	/** Creates an instance through the (possibly private) no-argument constructor. */
	public static <T> T newInstance(final Class<T> cls) {
		try {
			final Constructor<T> ctor = cls.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + cls.getName() + ": " + e, e);
		}
	}

	/** The persisted fields of a parameters class, superclass fields first. */
	public static List<Field> fields(final Class<?> cls) {
		final List<Field> fields = new ArrayList<>();
		if (cls.getSuperclass() != null && cls.getSuperclass() != Object.class) {
			fields.addAll(fields(cls.getSuperclass()));
		}
		for (final Field field : cls.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && field.getType() != Void.class && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/** The annotation of the given simple name on the field (the WebUI and the new packages share names). */
	public static Annotation annotation(final Field field, final String simpleName) {
		return Arrays.stream(field.getAnnotations())
				.filter(a -> a.annotationType().getSimpleName().equals(simpleName)).findFirst().orElse(null);
	}

	/** Calls an annotation's attribute method. */
	@SuppressWarnings("unchecked")
	public static <T> T attribute(final Annotation annotation, final String name) {
		try {
			final Method method = annotation.annotationType().getMethod(name);
			return (T) method.invoke(annotation);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void save(final Object parameters, final NodeSettingsWO settings) {
		for (final Field field : fields(parameters.getClass())) {
			final Object value;
			try {
				value = field.get(parameters);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			final Annotation persistor = annotation(field, "Persistor");
			if (persistor != null) {
				try {
					invoke(persistor(persistor), "save", value, settings);
				} catch (InvalidSettingsException e) {
					throw new IllegalStateException(e);
				}
			} else {
				saveValue(field, value, settings);
			}
		}
	}

	public static <T> T load(final Class<T> cls, final NodeSettingsRO settings) throws InvalidSettingsException {
		final T parameters = newInstance(cls);
		for (final Field field : fields(cls)) {
			final Object value = loadField(field, settings);
			if (value != KEEP_DEFAULT) {
				try {
					field.set(parameters, value);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return parameters;
	}

	private static final Object KEEP_DEFAULT = new Object();

	private static Object loadField(final Field field, final NodeSettingsRO settings) throws InvalidSettingsException {
		final Annotation migration = annotation(field, "Migration");
		if (migration != null) {
			final Object migrations = invoke(newInstance(attribute(migration, "value")), "getConfigMigrations");
			for (final Object configMigration : (List<?>) migrations) {
				if ((Boolean) invoke(configMigration, "matches", settings)) {
					return invoke(configMigration, "load", settings);
				}
			}
		}
		final Annotation migrate = annotation(field, "Migrate");
		final boolean loadDefaultIfAbsent = migrate != null && (Boolean) attribute(migrate, "loadDefaultIfAbsent");
		final Annotation persistorAnnotation = annotation(field, "Persistor");
		if (persistorAnnotation != null) {
			final Object persistor = persistor(persistorAnnotation);
			if (loadDefaultIfAbsent) {
				final String[][] paths = (String[][]) invoke(persistor, "getConfigPaths");
				if (Arrays.stream(paths).noneMatch(path -> path.length > 0 && settings.containsKey(path[0]))) {
					return KEEP_DEFAULT;
				}
			}
			return invoke(persistor, "load", settings);
		}
		final String key = field.getName();
		if (!settings.containsKey(key)) {
			if (loadDefaultIfAbsent) {
				return KEEP_DEFAULT;
			}
			throw new InvalidSettingsException("Config for key \"" + key + "\" not found.");
		}
		return loadValue(field.getType(), key, settings);
	}

	private static Object persistor(final Annotation persistor) {
		return newInstance((Class<?>) attribute(persistor, "value"));
	}

	private static void saveValue(final Field field, final Object value, final NodeSettingsWO settings) {
		final String key = field.getName();
		final Class<?> type = field.getType();
		if (type == boolean.class || type == Boolean.class) {
			settings.addBoolean(key, (Boolean) value);
		} else if (type == int.class || type == Integer.class) {
			settings.addInt(key, (Integer) value);
		} else if (type == long.class || type == Long.class) {
			settings.addLong(key, (Long) value);
		} else if (type == double.class || type == Double.class) {
			settings.addDouble(key, (Double) value);
		} else if (type == String[].class) {
			settings.addStringArray(key, (String[]) value);
		} else if (type == String.class || type == LocalDate.class || type == ZonedDateTime.class || type.isEnum()) {
			settings.addString(key, value == null ? null : value instanceof Enum<?> e ? e.name() : value.toString());
		} else {
			// Any other field type, such as a nested WidgetGroup or a WidgetGroup array, throws in
			// this stub, whereas KNIME's parameter persistence also stores these, as nested
			// settings.
			throw new IllegalStateException("No persistence for field " + key + " of type " + type.getName());
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object loadValue(final Class<?> type, final String key, final NodeSettingsRO settings)
			throws InvalidSettingsException {
		if (type == boolean.class || type == Boolean.class) {
			return settings.getBoolean(key);
		} else if (type == int.class || type == Integer.class) {
			return settings.getInt(key);
		} else if (type == long.class || type == Long.class) {
			return settings.getLong(key);
		} else if (type == double.class || type == Double.class) {
			return settings.getDouble(key);
		} else if (type == String[].class) {
			return settings.getStringArray(key);
		}
		final String text = settings.getString(key);
		if (text == null || type == String.class) {
			return text;
		}
		try {
			if (type == LocalDate.class) {
				return LocalDate.parse(text);
			} else if (type == ZonedDateTime.class) {
				return ZonedDateTime.parse(text);
			}
			return Enum.valueOf((Class<? extends Enum>) type, text);
		} catch (RuntimeException e) {
			throw new InvalidSettingsException("Invalid value for \"" + key + "\": " + text, e);
		}
	}

	/** Calls a public method of a (possibly private nested) class by name. */
	private static Object invoke(final Object target, final String name, final Object... args)
			throws InvalidSettingsException {
		for (final Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length && !method.isBridge()) {
				method.setAccessible(true);
				try {
					return method.invoke(target, args);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				} catch (java.lang.reflect.InvocationTargetException e) {
					if (e.getCause() instanceof InvalidSettingsException ise) {
						throw ise;
					}
					if (e.getCause() instanceof RuntimeException re) {
						throw re;
					}
					throw new IllegalStateException(e.getCause());
				}
			}
		}
		throw new IllegalStateException("No method " + name + " in " + target.getClass().getName());
	}
}
