/*
 * Registers the replay-count node: a model with one config input and table plus config outputs,
 * the options dialog, no views, and ports the user cannot reconfigure.
 */
package com.bratavan.nodes.sentry.v0.operation.returnacountofreplays;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <i>ReturnACountOfReplays</i> node factory.
 */
public class ReturnACountOfReplaysNodeFactory extends ConfigurableNodeFactory<ReturnACountOfReplaysNodeModel> {

    @Override
    public ReturnACountOfReplaysNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The port layout is fixed; the model returns the incoming config object as the second
        // output next to the response table.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ReturnACountOfReplaysNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // Reporting zero views means createNodeView below is not expected to be called, and it
        // throws if it is.
        return 0;
    }

    @Override
    public NodeView<ReturnACountOfReplaysNodeModel> createNodeView(final int viewIndex,
                                                                   final ReturnACountOfReplaysNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new ReturnACountOfReplaysNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means no port configuration, so the arrays in createNodeModel define the ports.
        return Optional.empty();
    }
}
