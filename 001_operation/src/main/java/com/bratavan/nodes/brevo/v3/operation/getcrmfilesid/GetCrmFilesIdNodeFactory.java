/*
 * Wires the single-file request node together. It builds the model with one configuration input
 * port and two outputs, a table followed by the configuration. It declares the node to have a
 * dialog and no views. The port layout is fixed, so the model is always constructed with these
 * arrays.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmfilesid;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetCrmFilesId" Node.
 */
public class GetCrmFilesIdNodeFactory extends ConfigurableNodeFactory<GetCrmFilesIdNodeModel> {
    
    /**
     * {@inheritDoc}
     */
    @Override
    public GetCrmFilesIdNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // One configuration input, so the model's getNrInPorts() is 1 and it takes the branches
        // that read and forward inObjects[0].
        PortType[] inPorts = { ConfigPortObject.TYPE };
        // Output order matters: the model returns the response table first and the passed-through
        // configuration second.
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetCrmFilesIdNodeModel(inPorts, outPorts);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // No views are offered, so createNodeView has no valid index to be asked for.
        return 0;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetCrmFilesIdNodeModel> createNodeView(final int viewIndex, final GetCrmFilesIdNodeModel nodeModel) {
        // Reached only if a view were requested, which a view count of 0 rules out.
        throw new UnsupportedOperationException();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        // Must stay true for createNodeDialogPane to be used.
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetCrmFilesIdNodeDialog();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the ports are not user-configurable, so createNodeModel's arrays
        // are the only layout.
        return Optional.empty();
    }
}
