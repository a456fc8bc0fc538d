/*
 * Registers the OAuth 2.0 node with KNIME. It creates Oauth20NodeModel instances, declares zero
 * views (createNodeView throws accordingly) and supplies Oauth20NodeDialog as the configuration
 * dialog.
 */
package com.bratavan.nodes.spotify.v1.auth.oauth20;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class Oauth20NodeFactory extends NodeFactory<Oauth20NodeModel> {

	@Override
	public Oauth20NodeModel createNodeModel() {
		return new Oauth20NodeModel();
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<Oauth20NodeModel> createNodeView(final int viewIndex, final Oauth20NodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane() {
		return new Oauth20NodeDialog();
	}

}
