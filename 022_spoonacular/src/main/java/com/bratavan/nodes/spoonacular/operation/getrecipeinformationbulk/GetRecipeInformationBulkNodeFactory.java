/*
 * Registers the "Get Recipe Information Bulk" node with the framework. It creates a model with one
 * configuration input port and two outputs: a data table and the configuration passed through. It
 * also supplies the dialog, declares that the node has no views, and leaves the ports fixed.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeinformationbulk;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Get Recipe Information Bulk" Node.
 * Retrieve information about multiple recipes in the Spoonacular API.
 */
public class GetRecipeInformationBulkNodeFactory
    extends ConfigurableNodeFactory<GetRecipeInformationBulkNodeModel> {

    @Override
    public GetRecipeInformationBulkNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // One configuration port in, which the model reads for the server URL and HTTP
        // interceptors.
        PortType[] inPorts = new PortType[] {
            ConfigPortObject.TYPE
        };
        // The response table comes first; the configuration is forwarded second so further request
        // nodes can be chained.
        PortType[] outPorts = new PortType[] {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };
        return new GetRecipeInformationBulkNodeModel(inPorts, outPorts);
    }

    /**
     * The node has no views, so the framework never calls createNodeView.
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetRecipeInformationBulkNodeModel> createNodeView(final int viewIndex,
        final GetRecipeInformationBulkNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetRecipeInformationBulkNodeDialog();
    }

    /**
     * Returning empty means users cannot add or remove ports; the layout above is the only one.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
