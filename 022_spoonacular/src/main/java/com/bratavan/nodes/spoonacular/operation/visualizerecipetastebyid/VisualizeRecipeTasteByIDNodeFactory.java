/*
 * Registers the recipe taste node: it creates the model with one configuration input port and two
 * outputs, the response table followed by the same configuration passed through, and supplies the
 * options dialog. The node has no views and no user-configurable ports, so the port layout in
 * createNodeModel is the only one.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipetastebyid;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "VisualizeRecipeTasteByIDNode" Node.
 * Visualize Recipe Taste
 *
 * This operation refers to the recipe by its ID and returns its taste profile.
 *
 */
public class VisualizeRecipeTasteByIDNodeFactory extends ConfigurableNodeFactory<VisualizeRecipeTasteByIDNodeModel> {
    @Override
    public VisualizeRecipeTasteByIDNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The model reads the server configuration from inObjects[0] and forwards it as the second
        // output, so this order must match the model.
        PortType[] inPorts = { ConfigPortObject.TYPE };
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new VisualizeRecipeTasteByIDNodeModel(inPorts, outPorts);
    }
    
    @Override
    protected int getNrNodeViews() {
        // With zero views createNodeView is not expected to be called, and it throws
        // UnsupportedOperationException if it is.
        return 0;
    }
    
    @Override
    public NodeView<VisualizeRecipeTasteByIDNodeModel> createNodeView(final int viewIndex, final VisualizeRecipeTasteByIDNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    protected boolean hasDialog() {
        return true;
    }
    
    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new VisualizeRecipeTasteByIDNodeDialog();
    }
    
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
