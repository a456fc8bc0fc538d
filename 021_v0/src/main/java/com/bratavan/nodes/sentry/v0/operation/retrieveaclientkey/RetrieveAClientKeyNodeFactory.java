/*
 * Wires the node together for the KNIME framework. The model gets one configuration input port and
 * two outputs, a data table followed by the configuration. The dialog is the hand-built
 * RetrieveAClientKeyNodeDialog, and no views or user-configurable ports are offered.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaclientkey;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveAClientKeyNodeFactory
        extends ConfigurableNodeFactory<RetrieveAClientKeyNodeModel> {

    @Override
    public RetrieveAClientKeyNodeModel createNodeModel(
            NodeCreationConfiguration creationConfig) {
        // Port order matters: execute and configure return the response table at index 0 and pass
        // the input configuration through at index 1.
        final var inPorts = new PortType[] { ConfigPortObject.TYPE };
        final var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new RetrieveAClientKeyNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<RetrieveAClientKeyNodeModel> createNodeView(
            int viewIndex, RetrieveAClientKeyNodeModel nodeModel) {
        // This method is not reached while getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
            NodeCreationConfiguration creationConfig) {
        return new RetrieveAClientKeyNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty result fixes the port layout, so users cannot add or remove ports.
        return Optional.empty();
    }
}
