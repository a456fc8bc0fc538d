/*
 * Creates the location lookup node: its model with one config input port and two outputs, a table
 * and the config, plus its options dialog and no views. Ports are fixed, since no ports
 * configuration builder is offered.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupalocation;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Factory creating the model and dialog of the "LookupALocation" node; the node has no views.
 */
public class LookupALocationNodeFactory
        extends ConfigurableNodeFactory<LookupALocationNodeModel> {

    @Override
    public LookupALocationNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // With this single input port, the model reads the config from port 0 and forwards it as
        // the second output.
        PortType[] inPorts = {ConfigPortObject.TYPE};
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new LookupALocationNodeModel(inPorts, outPorts);
    }

    /**
     * Zero views are declared, so createNodeView is not expected to be called and throws if it is.
     */
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<LookupALocationNodeModel> createNodeView(final int viewIndex, final LookupALocationNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new LookupALocationNodeDialog();
    }

    /**
     * An empty Optional means users cannot add or remove ports.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
