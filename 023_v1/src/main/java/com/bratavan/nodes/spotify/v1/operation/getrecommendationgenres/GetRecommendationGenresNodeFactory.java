/*
 * Builds the node for the genre-seeds request with a fixed port layout: one config input, and two
 * outputs, a result table and the config passed on. It has no views, no dialog and no
 * user-editable ports.
 */
package com.bratavan.nodes.spotify.v1.operation.getrecommendationgenres;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetRecommendationGenresNodeFactory extends ConfigurableNodeFactory<GetRecommendationGenresNodeModel> {

	@Override
	public GetRecommendationGenresNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The single config input supplies the server URL and the HTTP interceptors that the model
		// reads in execute.
		PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
		PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new GetRecommendationGenresNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetRecommendationGenresNodeModel> createNodeView(int viewIndex,
			GetRecommendationGenresNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		// Without a dialog, the only setting, the result format, keeps the value it was loaded
		// with or its default.
		return false;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
