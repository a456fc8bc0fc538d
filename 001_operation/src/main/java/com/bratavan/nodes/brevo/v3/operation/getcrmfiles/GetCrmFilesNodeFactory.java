/*
 * Creates the node model and its options dialog with a fixed port layout. The single input carries
 * a ConfigPortObject, and the two outputs are the response table followed by the config passed
 * through. There are no node views, and createPortsConfigBuilder offers no configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmfiles;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * {@link ConfigurableNodeFactory} for the GetFiles node
 *
 */
public class GetCrmFilesNodeFactory extends ConfigurableNodeFactory<GetCrmFilesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetCrmFilesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The port arrays passed here set getNrInPorts and getNrOutPorts for the model, which it
        // uses to pick its output arrays.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};

        return new GetCrmFilesNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // A view count of 0 means createNodeView has no valid index, so it throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetCrmFilesNodeModel> createNodeView(int viewIndex, GetCrmFilesNodeModel nodeModel) {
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
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        // Each call returns a new dialog with its own settings working copy.
        return new GetCrmFilesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional keeps the port layout fixed to the arrays in createNodeModel.
        return Optional.empty();
    }
}
