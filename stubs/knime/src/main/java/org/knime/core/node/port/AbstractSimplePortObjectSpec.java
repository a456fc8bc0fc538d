/* Stand-in for the KNIME API (not KNIME's code): a spec saved to and loaded from a ModelContent. */
package org.knime.core.node.port;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContent;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;

public abstract class AbstractSimplePortObjectSpec implements PortObjectSpec {

	/** Base of the (empty) serializer classes the port specs declare. */
	public abstract static class AbstractSimplePortObjectSpecSerializer<T extends AbstractSimplePortObjectSpec> {
	}

	protected abstract void save(ModelContentWO model);

	protected abstract void load(ModelContentRO model) throws InvalidSettingsException;

	/** Writes this spec as the framework does when it stores a port. */
	public static ModelContent saveToContent(final AbstractSimplePortObjectSpec spec) {
		final ModelContent content = new ModelContent("spec");
		spec.save(content);
		return content;
	}
}
