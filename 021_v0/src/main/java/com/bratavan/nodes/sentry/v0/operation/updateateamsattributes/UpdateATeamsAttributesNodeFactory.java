/*
 * Registers the node that updates a team's attributes. It always creates the model with one
 * config-port input and two outputs: a data table, followed by a config port. There are no views,
 * one settings dialog, and a fixed set of ports.
 */
package com.bratavan.nodes.sentry.v0.operation.updateateamsattributes;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "UpdateATeamsAttributes" Node.
 * Update a Team’s attributes.
 */
public class UpdateATeamsAttributesNodeFactory extends ConfigurableNodeFactory<UpdateATeamsAttributesNodeModel> {

	@Override
    public UpdateATeamsAttributesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		
		// The single input carries the connection configuration; the model reads the server URL
		// and interceptors from its spec. The second output passes that same configuration on to
		// downstream nodes.
		final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
		final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		
	    return new UpdateATeamsAttributesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UpdateATeamsAttributesNodeModel> createNodeView(final int viewIndex,
            final UpdateATeamsAttributesNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid and this method is not expected to
        // be called.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new UpdateATeamsAttributesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the ports cannot be reconfigured, so the arrays built in
        // createNodeModel stay fixed.
        return Optional.empty();
    }
}
