/*
 * Supplies the framework with a category lookup node that takes one config port in and gives a
 * data table plus a config port out, with one settings dialog and no views. The ports are fixed
 * because no port configuration builder is offered, and the creation configuration is not used
 * when building the model or the dialog.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupacategory;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory for "Lookup a Category" node.
 */
public class LookupACategoryNodeFactory extends ConfigurableNodeFactory<LookupACategoryNodeModel> {

    @Override
    public LookupACategoryNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The second output carries the config port type so that the model can pass its input
        // connection on to later nodes.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new LookupACategoryNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<LookupACategoryNodeModel> createNodeView(final int viewIndex,
        final LookupACategoryNodeModel nodeModel) {
        // Reached only if a view is requested despite getNrNodeViews returning 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new LookupACategoryNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
