/*
 * Creates the node with a fixed port layout: one ConfigPortObject input and two outputs, a data
 * table followed by a ConfigPortObject. It also supplies the options dialog and declares no views.
 */
package com.bratavan.nodes.sentry.v0.operation.resolveashortid;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ResolveAShortId" Node.
 * Resolve short id
 *
 */
public class ResolveAShortIdNodeFactory
        extends ConfigurableNodeFactory<ResolveAShortIdNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ResolveAShortIdNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Port order matters to the model: inObjects[0] is read as the configuration and is
        // forwarded unchanged as output 1, after the response table at output 0.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
            return new ResolveAShortIdNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // No views are declared, so createNodeView is not expected to be called, which is why it
        // throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<ResolveAShortIdNodeModel> createNodeView(final int viewIndex,
            final ResolveAShortIdNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new ResolveAShortIdNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the port layout fixed; users cannot add or remove ports.
        return Optional.empty();
    }
}
