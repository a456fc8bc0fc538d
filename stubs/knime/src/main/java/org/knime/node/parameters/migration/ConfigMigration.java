/* Stand-in for the KNIME API (not KNIME's code): one way to load a parameter from settings of an older version. */
package org.knime.node.parameters.migration;

import java.util.Objects;
import java.util.function.Predicate;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;

public final class ConfigMigration<T> {

	/** Loads the value from settings that the matcher accepted. */
	@FunctionalInterface
	public interface ConfigsLoader<T> {
		T load(NodeSettingsRO settings) throws InvalidSettingsException;
	}

	private final ConfigsLoader<T> loader;

	private final Predicate<NodeSettingsRO> matcher;

	private ConfigMigration(final ConfigsLoader<T> loader, final Predicate<NodeSettingsRO> matcher) {
		this.loader = loader;
		this.matcher = matcher;
	}

	public static <T> Builder<T> builder(final ConfigsLoader<T> loader) {
		return new Builder<>(loader);
	}

	/** Whether this migration applies to the settings; true when no matcher was given. */
	public boolean matches(final NodeSettingsRO settings) {
		return matcher == null || matcher.test(settings);
	}

	public T load(final NodeSettingsRO settings) throws InvalidSettingsException {
		return loader.load(settings);
	}

	public static final class Builder<T> {

		private final ConfigsLoader<T> loader;

		private Predicate<NodeSettingsRO> matcher;

		private Builder(final ConfigsLoader<T> loader) {
			this.loader = Objects.requireNonNull(loader, "loader");
		}

		public Builder<T> withMatcher(final Predicate<NodeSettingsRO> matcher) {
			this.matcher = matcher;
			return this;
		}

		public ConfigMigration<T> build() {
			return new ConfigMigration<>(loader, matcher);
		}
	}
}
