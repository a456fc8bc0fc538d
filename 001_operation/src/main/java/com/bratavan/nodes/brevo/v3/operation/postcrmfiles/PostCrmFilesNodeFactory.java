/*
 * Registers the node with KNIME. It creates a model with one configuration input and two outputs,
 * a data table followed by the passed-through configuration, and supplies the options dialog. It
 * offers no views and a fixed port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.postcrmfiles;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "PostCrmFiles" Node.
 *
 */
public class PostCrmFilesNodeFactory extends ConfigurableNodeFactory<PostCrmFilesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public PostCrmFilesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Port order matters: the model reads its configuration from input 0 and returns the table
        // before the configuration.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new PostCrmFilesNodeModel(inPorts, outPorts);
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
    public NodeView<PostCrmFilesNodeModel> createNodeView(final int viewIndex, final PostCrmFilesNodeModel nodeModel) {
        // With zero views declared, there is no valid view index to create.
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
        return new PostCrmFilesNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means there are no user-configurable ports; the arrays in createNodeModel define
        // the whole layout.
        return Optional.empty();
    }
}
