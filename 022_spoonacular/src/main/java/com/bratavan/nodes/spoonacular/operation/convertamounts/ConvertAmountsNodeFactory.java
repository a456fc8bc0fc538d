/*
 * Registers the amount-conversion node by pairing its model with its options dialog. The ports are
 * fixed: one configuration input, and two outputs, a data table plus the configuration passed
 * through. The node declares no views and no port-configuration builder.
 */
package com.bratavan.nodes.spoonacular.operation.convertamounts;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ConvertAmounts" Node.
 *
 *
 * This node type performs recipe calculations (i.e. unit conversions).
 *
 */
public class ConvertAmountsNodeFactory extends ConfigurableNodeFactory<ConvertAmountsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ConvertAmountsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The model receives these arrays unchanged, so the execute and configure methods see
        // exactly one input port and return two outputs.
        PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new ConvertAmountsNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView below should never be reached, and it throws if
        // it is called.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<ConvertAmountsNodeModel> createNodeView(final int viewIndex, final ConvertAmountsNodeModel nodeModel) {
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
        return new ConvertAmountsNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports; the arrays built in
        // createNodeModel are the only layout.
        return Optional.empty();
    }
}
