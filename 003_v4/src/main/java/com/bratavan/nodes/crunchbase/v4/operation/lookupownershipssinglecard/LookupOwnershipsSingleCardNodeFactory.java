/*
 * Factory for the ownership single-card lookup node. It builds the model with a fixed layout of
 * one config input port, and a table output followed by a config output. It supplies the options
 * dialog, declares no views, and offers no configurable ports.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupownershipssinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

@SuppressWarnings("javadoc")
public class LookupOwnershipsSingleCardNodeFactory extends ConfigurableNodeFactory<LookupOwnershipsSingleCardNodeModel> {

    @Override
    public LookupOwnershipsSingleCardNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Ports are fixed regardless of creationConfig.
        final PortType[] inPorts = new PortType[] {
                ConfigPortObject.TYPE
        };
        // Output order is table first, config second.
        final PortType[] outPorts = new PortType[] {
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE
        };
        return new LookupOwnershipsSingleCardNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView below only throws.
        return 0;
    }

    @Override
    public NodeView<LookupOwnershipsSingleCardNodeModel> createNodeView(final int viewIndex, final LookupOwnershipsSingleCardNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new LookupOwnershipsSingleCardNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports, so the arrays above always
        // apply.
        return Optional.empty();
    }
}
