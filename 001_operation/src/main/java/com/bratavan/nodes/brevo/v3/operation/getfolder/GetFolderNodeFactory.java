/*
 * Builds the "Get a folder" node. The model gets one config input port and two outputs: a data
 * table and the config passed through. There are no views, the dialog is always available, and the
 * port layout cannot be changed by the user.
 */
package com.bratavan.nodes.brevo.v3.operation.getfolder;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Get a folder" Node.
 */
public class GetFolderNodeFactory extends ConfigurableNodeFactory<GetFolderNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetFolderNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // This single config input is what lets the model take its server URL and interceptors
        // from upstream instead of using the default spec.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The output order must match the array that the model returns from both execute and
        // configure: table first, config second.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetFolderNodeModel(inPorts, outPorts);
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
    public NodeView<GetFolderNodeModel> createNodeView(final int viewIndex, final GetFolderNodeModel nodeModel) {
        // This can only be reached if views are requested, and getNrNodeViews reports none.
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
        return new GetFolderNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the fixed ports above are used as they are.
        return Optional.empty();
    }
}
