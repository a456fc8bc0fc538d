/*
 * Wires the node together. It creates the model with one configuration input port and two outputs,
 * a data table followed by the configuration object. It supplies the options dialog, declares no
 * views and offers no user-configurable ports.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupacategorygroup;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "LookupACategoryGroup" Node. Lookup a category group. Retrieve all the information of
 * a category group.
 *
 */
public class LookupACategoryGroupNodeFactory extends ConfigurableNodeFactory<LookupACategoryGroupNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public LookupACategoryGroupNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Set node ports.
        PortType[] inPorts = {ConfigPortObject.TYPE};
        // The second output passes the input configuration object on unchanged, so further request
        // nodes can be chained after this one.
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new LookupACategoryGroupNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, `createNodeView` is not expected to be called, which is why
        // that method simply throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<LookupACategoryGroupNodeModel> createNodeView(final int viewIndex, final LookupACategoryGroupNodeModel nodeModel) {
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
        return new LookupACategoryGroupNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the ports are fixed at the types given in `createNodeModel`.
        return Optional.empty();
    }

}
