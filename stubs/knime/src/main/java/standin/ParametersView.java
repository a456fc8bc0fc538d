/*
 * Part of the host stand-in (not KNIME's code): shows a new-style node's parameters as KNIME's generated
 * dialog would: each parameter's title, key and current value, whether an effect hides or disables it,
 * and the choices its provider computes.
 */
package standin;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.webui.node.impl.WebUINodeFactory;
import org.knime.node.DefaultNodeFactory;
import org.knime.node.ParametersPersistence;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.updates.ButtonReference;
import org.knime.node.parameters.updates.EffectPredicate;
import org.knime.node.parameters.updates.EffectPredicateProvider;
import org.knime.node.parameters.updates.ParameterReference;
import org.knime.node.parameters.updates.StateProvider;
import org.knime.node.parameters.updates.util.BooleanReference;

final class ParametersView {

	private ParametersView() {
	}

	static String describe(final NodeFactory<?> factory, final NodeSettingsRO settings) throws InvalidSettingsException {
		final Class<?> cls = factory instanceof DefaultNodeFactory d ? d.getNode().getModel().getParametersClass()
				: factory instanceof WebUINodeFactory<?> w ? w.getConfiguration().getModelSettingsClass() : null;
		if (cls == null) {
			return KnimeHost.nodeName(factory) + " has no parameters.\n";
		}
		final Object parameters = ParametersPersistence.load(cls, settings);
		final StringBuilder sb = new StringBuilder(KnimeHost.nodeName(factory)).append('\n');
		for (final Field field : ParametersPersistence.fields(cls)) {
			final Annotation widget = ParametersPersistence.annotation(field, "Widget");
			sb.append("  ").append(widget == null ? field.getName() : ParametersPersistence.attribute(widget, "title"))
					.append(" [").append(field.getName()).append("] = ").append(value(get(field, parameters)))
					.append(effect(field, parameters)).append('\n');
			final Annotation choices = ParametersPersistence.annotation(field, "ChoicesProvider");
			if (choices != null) {
				sb.append("    choices: ").append(choices(ParametersPersistence.attribute(choices, "value"))).append('\n');
			}
			final Annotation provider = ParametersPersistence.annotation(field, "ValueProvider");
			if (provider != null) {
				sb.append("    on click: ").append(clicked(ParametersPersistence.attribute(provider, "value"), parameters))
						.append('\n');
			}
		}
		return sb.toString();
	}

	private static Object get(final Field field, final Object target) {
		try {
			return field.get(target);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String value(final Object value) {
		if (value instanceof Object[] array) {
			return Arrays.stream(array).map(ParametersView::value).collect(Collectors.joining(", ", "[", "]"));
		} else if (value != null && value.getClass().getSimpleName().equals("Credentials")) {
			return "(password)";
		} else if (value != null && !value.getClass().getName().startsWith("java.") && !value.getClass().isEnum()) {
			return ParametersPersistence.fields(value.getClass()).stream()
					.map(f -> f.getName() + "=" + value(get(f, value))).collect(Collectors.joining(", ", "{", "}"));
		}
		return String.valueOf(value);
	}

	/** " (hidden)" or " (disabled)" when the parameter's effect says so. */
	private static String effect(final Field field, final Object parameters) {
		final Annotation effect = ParametersPersistence.annotation(field, "Effect");
		if (effect == null) {
			return "";
		}
		final Class<?> predicateClass = ParametersPersistence.attribute(effect, "predicate");
		final boolean met;
		if (EffectPredicateProvider.class.isAssignableFrom(predicateClass)) {
			met = ((EffectPredicateProvider) ParametersPersistence.newInstance(predicateClass))
					.init(new EffectPredicateProvider.PredicateInitializer() {

						@Override
						public EffectPredicate getConstant(final Predicate<NodeParametersInput> predicate) {
							// The predicate is tested with null in place of the
							// NodeParametersInput that KNIME passes, so a constant predicate that
							// reads its input fails here.
							return () -> predicate.test(null);
						}

						@Override
						public EffectPredicate getBoolean(final Class<? extends BooleanReference> reference) {
							return () -> Boolean.TRUE.equals(referenced(reference, parameters));
						}
					}).isMet();
		} else {
			met = Boolean.TRUE.equals(referenced(predicateClass, parameters));
		}
		final String type = String.valueOf((Object) ParametersPersistence.attribute(effect, "type"));
		return switch (type) {
			case "SHOW" -> met ? "" : " (hidden)";
			case "HIDE" -> met ? " (hidden)" : "";
			case "ENABLE" -> met ? "" : " (disabled)";
			default -> met ? " (disabled)" : "";
		};
	}

	/** The value of the parameter annotated with @ValueReference(reference). */
	private static Object referenced(final Class<?> reference, final Object parameters) {
		for (final Field field : ParametersPersistence.fields(parameters.getClass())) {
			final Annotation ref = ParametersPersistence.annotation(field, "ValueReference");
			if (ref != null && ParametersPersistence.attribute(ref, "value") == reference) {
				return get(field, parameters);
			}
		}
		return null;
	}

	/** The state a @ValueProvider computes when the button it waits for is clicked, from the current values. */
	private static Object clicked(final Class<?> providerClass, final Object parameters) {
		final StateProvider<?> provider = (StateProvider<?>) ParametersPersistence.newInstance(providerClass);
		provider.init(new StateProvider.StateProviderInitializer() {

			// KNIME recomputes the state only when that button is clicked, while here the state is
			// computed once, whatever buttons the provider registers.
			@Override
			public void computeOnButtonClick(final Class<? extends ButtonReference> ref) {
				// the printout clicks every button once
			}

			@Override
			@SuppressWarnings("unchecked")
			public <T> Supplier<T> getValueSupplier(final Class<? extends ParameterReference<T>> ref) {
				return () -> (T) referenced(ref, parameters);
			}
		});
		// computeState gets null instead of the NodeParametersInput KNIME passes.
		return provider.computeState(null);
	}

	private static String choices(final Class<?> providerClass) {
		final Object provider = ParametersPersistence.newInstance(providerClass);
		final Method method = Arrays.stream(providerClass.getMethods())
				.filter(m -> (m.getName().equals("computeState") || m.getName().equals("choices")) && m.getParameterCount() == 1
						&& !m.isBridge())
				.min((a, b) -> a.getName().compareTo(b.getName()) * -1)
				.orElseThrow(() -> new IllegalStateException(providerClass + " computes no choices"));
		try {
			method.setAccessible(true);
			// The choices provider also gets null in place of the input KNIME passes, so choices
			// derived from input specs cannot be computed here.
			final Collection<?> choices = (Collection<?>) method.invoke(provider, (Object) null);
			return choices.stream().map(ParametersView::choice).collect(Collectors.joining(", "));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Choices of " + providerClass.getName() + " failed: " + e.getCause(), e);
		}
	}

	private static String choice(final Object choice) {
		try {
			final Method id = choice.getClass().getMethod("id");
			final Method text = choice.getClass().getMethod("text");
			final Object label = text.invoke(choice);
			return id.invoke(choice) + (label == null || label.equals(id.invoke(choice)) ? "" : " (" + label + ")");
		} catch (NoSuchMethodException e) {
			return String.valueOf(choice);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
