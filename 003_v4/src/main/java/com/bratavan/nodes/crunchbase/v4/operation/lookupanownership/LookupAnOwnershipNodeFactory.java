/*
 * Registers the lookup node with a fixed port layout: one config port in, and a data table plus
 * the passed-through config port out. The node has no views, has a dialog, and offers no port
 * configuration.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanownership;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class LookupAnOwnershipNodeFactory extends ConfigurableNodeFactory<LookupAnOwnershipNodeModel> {

    @Override
    public LookupAnOwnershipNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = {ConfigPortObject.TYPE};
        // Output order matters: the model returns the response table first and the input config
        // object second.
        final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new LookupAnOwnershipNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * Never called, because getNrNodeViews reports zero views.
     */
    @Override
    public NodeView<LookupAnOwnershipNodeModel> createNodeView(final int viewIndex, final LookupAnOwnershipNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new LookupAnOwnershipNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the user cannot add or remove ports, so the in and out ports above are
        // fixed.
        return Optional.empty();
    }
}
