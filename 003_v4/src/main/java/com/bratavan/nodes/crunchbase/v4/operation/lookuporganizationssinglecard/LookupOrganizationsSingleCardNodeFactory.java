/*
 * Creates a node with one ConfigPortObject input and two outputs, a BufferedDataTable followed by
 * a ConfigPortObject. It supplies a Swing options dialog and no views. The port arrays are fixed
 * in createNodeModel, and createPortsConfigBuilder returns empty, so no configurable ports are
 * offered.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookuporganizationssinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>ConfigurableNodeFactory</code> for the lookup organizations single card node.
 */
public class LookupOrganizationsSingleCardNodeFactory
    extends ConfigurableNodeFactory<LookupOrganizationsSingleCardNodeModel> {

    @Override
    public LookupOrganizationsSingleCardNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new LookupOrganizationsSingleCardNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView below is not expected to be reached and throws
        // UnsupportedOperationException if called.
        return 0;
    }

    @Override
    public NodeView<LookupOrganizationsSingleCardNodeModel> createNodeView(final int viewIndex,
            final LookupOrganizationsSingleCardNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        // Each call creates a new dialog, each with its own settings buffer.
        return new LookupOrganizationsSingleCardNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
