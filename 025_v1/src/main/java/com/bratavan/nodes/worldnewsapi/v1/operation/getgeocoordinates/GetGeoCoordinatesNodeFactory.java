/*
 * Creates the geo-coordinates node model with a fixed port layout and supplies its options dialog.
 * There is one config input, and the outputs are a data table and a config object. The node has no
 * views, and the layout cannot be changed by the user.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.getgeocoordinates;

import com.bratavan.nodes.worldnewsapi.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetGeoCoordinates" Node.
 *
 */
public class GetGeoCoordinatesNodeFactory
	extends ConfigurableNodeFactory<GetGeoCoordinatesNodeModel> {

    @Override
    public GetGeoCoordinatesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // With one input port, the model takes the server config from this port and passes it
        // through unchanged on the second output.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetGeoCoordinatesNodeModel(inPorts, outPorts);
    }

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetGeoCoordinatesNodeModel> createNodeView(final int viewIndex,
			final GetGeoCoordinatesNodeModel nodeModel) {
		// getNrNodeViews returns 0, so no view index is valid here.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetGeoCoordinatesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the node has no user-configurable ports; creationConfig is
        // ignored by both create methods.
        return Optional.empty();
    }
}
