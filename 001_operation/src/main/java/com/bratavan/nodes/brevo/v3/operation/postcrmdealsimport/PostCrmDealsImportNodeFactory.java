/*
 * Wires the node into the KNIME platform. It creates the model with one configuration in-port and
 * two out-ports, a result table followed by the configuration passed through. It also supplies the
 * options dialog, declares no views and offers no configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.postcrmdealsimport;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "PostCrmDealsImport" Node.
 */
public class PostCrmDealsImportNodeFactory 
        extends ConfigurableNodeFactory<PostCrmDealsImportNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public PostCrmDealsImportNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig) {
    	// The out-port order must match the arrays returned by the model's execute and configure:
    	// table first, config second.
    	PortType[] inPorts = {ConfigPortObject.TYPE};
    	PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new PostCrmDealsImportNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<PostCrmDealsImportNodeModel> createNodeView(final int viewIndex,
            final PostCrmDealsImportNodeModel nodeModel) {
        // Never reached in normal use, because getNrNodeViews reports zero views.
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
        return new PostCrmDealsImportNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the port layout is fixed to the arrays built in createNodeModel.
        return Optional.empty();
    }	

}
