/*
 * Creates the organization lookup node model and its dialog. The model gets one config-port input
 * and two outputs: a data table followed by a config port. The node has no views and a fixed port
 * layout.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanorganization;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * A factory for the {@link LookupAnOrganizationNodeModel} and its dialog.
 */
public class LookupAnOrganizationNodeFactory extends ConfigurableNodeFactory<LookupAnOrganizationNodeModel> {

    @Override
    public LookupAnOrganizationNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The table comes first, then the config port, which matches the order of the array that
        // the model's execute returns.
        final PortType[] outPorts = new PortType[]{ BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new LookupAnOrganizationNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // Since there are zero views, the framework has no reason to call createNodeView, so it
        // only throws.
        return 0;
    }

    @Override
    public NodeView<LookupAnOrganizationNodeModel> createNodeView(final int viewIndex,
    		final LookupAnOrganizationNodeModel nodeModel) {
		throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new LookupAnOrganizationNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the ports fixed as declared in createNodeModel, so users cannot
        // add or remove them.
        return Optional.empty();
    }
}
