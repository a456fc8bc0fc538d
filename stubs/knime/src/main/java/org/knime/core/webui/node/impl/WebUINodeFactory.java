/* Stand-in for the KNIME API (not KNIME's code): the factory of a WebUI node. */
package org.knime.core.webui.node.impl;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public abstract class WebUINodeFactory<M extends WebUINodeModel<?>> extends NodeFactory<M> {

	private final WebUINodeConfiguration configuration;

	protected WebUINodeFactory(final WebUINodeConfiguration configuration) {
		this.configuration = configuration;
	}

	public final WebUINodeConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	protected final int getNrNodeViews() {
		return 0;
	}

	@Override
	public final NodeView<M> createNodeView(final int viewIndex, final M nodeModel) {
		throw new UnsupportedOperationException();
	}

	/** The dialog of a WebUI node is generated from its settings class; there is no Swing pane. */
	@Override
	protected final boolean hasDialog() {
		return false;
	}

	@Override
	protected final NodeDialogPane createNodeDialogPane() {
		return null;
	}
}
