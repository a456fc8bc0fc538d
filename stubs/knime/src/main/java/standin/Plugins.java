/*
 * Part of the host stand-in (not KNIME's code): loads every plugin.xml on the class path into the
 * Eclipse extension registry, as the platform does when it starts its plug-ins.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.core.runtime.ContributorFactorySimple;

public final class Plugins {

	public static final String NODES = "org.knime.workbench.repository.nodes";

	public static final String STARTUP = "org.knime.core.startup";

	public static final String MIGRATION_RULES = "org.knime.workflow.migration.NodeMigrationRule";

	private static IExtensionRegistry registry;

	private Plugins() {
	}

	/** Loads the plug-ins once and runs what they register on start; later calls return the same registry. */
	public static synchronized IExtensionRegistry load() {
		if (registry != null) {
			return registry;
		}
		final Object masterToken = new Object();
		final IExtensionRegistry reg = RegistryFactory.createRegistry(new RegistryStrategy(null, null), masterToken, new Object());
		try {
			RegistryFactory.setDefaultRegistryProvider(() -> reg);
			// Only a plugin.xml at the root of each class path entry is read; the Eclipse platform
			// also merges the fragment.xml of every fragment into its host plug-in.
			for (final URL url : Collections.list(Plugins.class.getClassLoader().getResources("plugin.xml"))) {
				try (InputStream in = url.openStream()) {
					// With no translation bundle, "%key" attribute values stay untranslated, where
					// Eclipse resolves them from plugin.properties. With persist false and no
					// storage directory, nothing is cached between runs.
					reg.addContribution(in, ContributorFactorySimple.createContributor(url.toString()), false, url.toString(),
							null, masterToken);
				}
			}
		} catch (CoreException | IOException e) {
			throw new IllegalStateException("Cannot load the plug-ins: " + e.getMessage(), e);
		}
		registry = reg;
		for (final IConfigurationElement element : reg.getConfigurationElementsFor(STARTUP)) {
			try {
				Class.forName(element.getAttribute("class")).getMethod("register").invoke(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot start " + element.getAttribute("class"), e);
			}
		}
		return reg;
	}

	/** The factory class names of all registered nodes, with the plug-in (contributor) that registers each. */
	public static List<String[]> nodeFactories() {
		final List<String[]> result = new ArrayList<>();
		for (final IConfigurationElement element : load().getConfigurationElementsFor(NODES)) {
			result.add(new String[] {element.getAttribute("factory-class"), element.getContributor().getName()});
		}
		return result;
	}

	/** Instances of the classes registered under the given point with the given attribute. */
	public static <T> List<T> instances(final String point, final String attribute, final Class<T> type) {
		final List<T> result = new ArrayList<>();
		for (final IConfigurationElement element : load().getConfigurationElementsFor(point)) {
			try {
				result.add(type.cast(element.createExecutableExtension(attribute)));
			} catch (CoreException e) {
				throw new IllegalStateException("Cannot create " + element.getAttribute(attribute), e);
			}
		}
		return result;
	}
}
