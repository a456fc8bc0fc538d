/*
 * Declares the node with one config input port and two outputs, the response table and the same
 * config object passed on. These port types are fixed when the model is created. The node has a
 * dialog but no views, and the empty ports builder stops the user from changing the port layout.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipepricebreakdownbyid;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetRecipePriceBreakdownByIDNodeFactory
        extends ConfigurableNodeFactory<GetRecipePriceBreakdownByIDNodeModel> {

    @Override
    public GetRecipePriceBreakdownByIDNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetRecipePriceBreakdownByIDNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetRecipePriceBreakdownByIDNodeModel> createNodeView(final int viewIndex,
            final GetRecipePriceBreakdownByIDNodeModel nodeModel) {
        // Only called for a view index, and getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetRecipePriceBreakdownByIDNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
