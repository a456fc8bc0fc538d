/*
 * Creates the audiobook request node. It supplies a model with one config input port and two
 * outputs, plus the options dialog, and it has no views and fixed ports.
 */
package com.bratavan.nodes.spotify.v1.operation.getanaudiobook;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetAnAudiobookNodeFactory extends ConfigurableNodeFactory<GetAnAudiobookNodeModel> {

	@Override
	public GetAnAudiobookNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {

		PortType[] inPorts, outPorts;
		
		inPorts = new PortType[] { ConfigPortObject.TYPE };
		// The output order must match the arrays that the model's execute and configure return:
		// the response table first, then the incoming config passed through.
		outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

		return new GetAnAudiobookNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
	
		return 0;
	}

	@Override
	public NodeView<GetAnAudiobookNodeModel> createNodeView(int viewIndex, GetAnAudiobookNodeModel nodeModel) {
		
		// Views are indexed from 0 up to getNrNodeViews() minus one, so with zero views no index
		// is valid.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {

		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {

		return new GetAnAudiobookNodeDialog();
	}

	@Override
	protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {

		// With no port configuration builder, the ports stay fixed to those set in
		// createNodeModel.
		return Optional.empty();
	}

}
