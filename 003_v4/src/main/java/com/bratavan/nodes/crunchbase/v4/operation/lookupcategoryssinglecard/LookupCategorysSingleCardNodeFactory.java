/*
 * Creates the node's model with a fixed set of ports, supplies its options dialog, and reports
 * that the node has no views.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupcategoryssinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory providing the node model and node dialog; the node has no views and no configurable ports.
 */
public class LookupCategorysSingleCardNodeFactory extends ConfigurableNodeFactory<LookupCategorysSingleCardNodeModel> {

    @Override
    public LookupCategorysSingleCardNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The single input is a configuration port. The outputs are a data table at index 0 and a
        // configuration port at index 1, in that order.
        final PortType[] inPorts = new PortType[] {
             ConfigPortObject.TYPE
        };
        final PortType[] outPorts = new PortType[] {
            BufferedDataTable.TYPE, ConfigPortObject.TYPE
        };
        return new LookupCategorysSingleCardNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<LookupCategorysSingleCardNodeModel> createNodeView(final int viewIndex,
            final LookupCategorysSingleCardNodeModel nodeModel) {
        // Not expected to be reached, since getNrNodeViews returns 0; any call is rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        // Each call returns a new dialog with its own settings buffer.
        return new LookupCategorysSingleCardNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
