/*
 * Registers the node with KNIME: it creates the model with fixed ports, namely one config-port
 * input and two outputs, a data table followed by a config port, and it supplies the options
 * dialog and no views.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveeventcountsforateam;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveEventCountsForATeamNodeFactory
    extends ConfigurableNodeFactory<RetrieveEventCountsForATeamNodeModel> {

    @Override
    public RetrieveEventCountsForATeamNodeModel createNodeModel(
        NodeCreationConfiguration creationConfig)    {
        // The ports are fixed here and creationConfig is not read; together with the empty ports
        // config builder, users cannot add or remove ports.
        PortType[] inPorts = { ConfigPortObject.TYPE };
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new RetrieveEventCountsForATeamNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views reported, createNodeView below throws if it is called.
        return 0;
    }

    @Override
    public NodeView<RetrieveEventCountsForATeamNodeModel> createNodeView(final int viewIndex,
        final RetrieveEventCountsForATeamNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new RetrieveEventCountsForATeamNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
