/*
 * Builds the node for the recommendations request with a fixed port layout: one config input, and
 * two outputs, a result table and the passed-through config. Unlike the genre-seeds factory, it
 * supplies a dialog for editing the request settings, and it has no views.
 */
package com.bratavan.nodes.spotify.v1.operation.getrecommendations;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetRecommendationsNodeFactory extends ConfigurableNodeFactory<GetRecommendationsNodeModel> {

	@Override
	public GetRecommendationsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
		PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new GetRecommendationsNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetRecommendationsNodeModel> createNodeView(int viewIndex, GetRecommendationsNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new GetRecommendationsNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder keeps the port layout fixed exactly as createNodeModel defines it.
		return Optional.empty();
	}

}
