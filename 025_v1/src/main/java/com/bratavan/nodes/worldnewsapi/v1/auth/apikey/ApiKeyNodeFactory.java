/*
 * Wires the API key node together: it creates ApiKeyNodeModel and ApiKeyNodeDialog and declares
 * that a dialog exists. It reports zero views, and createNodeView throws if asked for one.
 */
package com.bratavan.nodes.worldnewsapi.v1.auth.apikey;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class ApiKeyNodeFactory extends NodeFactory<ApiKeyNodeModel> {

	@Override
	public ApiKeyNodeModel createNodeModel() {
		return new ApiKeyNodeModel();
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<ApiKeyNodeModel> createNodeView(final int viewIndex, final ApiKeyNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane() {
		return new ApiKeyNodeDialog();
	}

}
