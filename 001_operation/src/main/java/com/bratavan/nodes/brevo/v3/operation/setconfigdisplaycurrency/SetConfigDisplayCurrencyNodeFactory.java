/*
 * Registers the node with the KNIME framework: one config port in, a data table and a config port
 * out, one dialog and no views. createPortsConfigBuilder returns empty, so the port layout is
 * fixed at what createNodeModel builds.
 */
package com.bratavan.nodes.brevo.v3.operation.setconfigdisplaycurrency;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "SetConfigDisplayCurrency" Node.
 *
 */
public class SetConfigDisplayCurrencyNodeFactory extends ConfigurableNodeFactory<SetConfigDisplayCurrencyNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public SetConfigDisplayCurrencyNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The order of the output ports matters: execute and configure in the model return the
        // response table first and the passed-through config second.
        PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new SetConfigDisplayCurrencyNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SetConfigDisplayCurrencyNodeModel> createNodeView(final int viewIndex,
            final SetConfigDisplayCurrencyNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid and any request for a view throws.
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
        return new SetConfigDisplayCurrencyNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
