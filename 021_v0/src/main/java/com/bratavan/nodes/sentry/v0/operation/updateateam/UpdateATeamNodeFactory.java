/*
 * Registers the node with KNIME using a fixed port layout: one config port in, and a data table
 * plus the config port out. It provides one settings dialog, declares no views and offers no
 * user-configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.updateateam;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "UpdateATeam" Node.
 * Update a Team.
 *
 */
public class UpdateATeamNodeFactory extends ConfigurableNodeFactory<UpdateATeamNodeModel> {

    @Override
    public UpdateATeamNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
    	// With this layout the model always sees one input port, so it takes its branch that
    	// returns two outputs.
    	final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
    	final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new UpdateATeamNodeModel(inPorts, outPorts);
    }
    
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UpdateATeamNodeModel> createNodeView(final int viewIndex, final UpdateATeamNodeModel nodeModel) {
    	// getNrNodeViews reports zero views, so this method has no valid view index to serve.
    	throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new UpdateATeamNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the port layout above cannot be changed by the user.
        return Optional.empty();
    }

}
