/*
 * Builds the node's parts: a model with one configuration port in and two ports out, the options
 * dialog, no views and a fixed port layout. The second output port has the same type as the input,
 * so the model can forward the configuration it received to later nodes.
 */
package com.bratavan.nodes.spoonacular.operation.getproductinformation;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetProductInformation" Node.
 */
public class GetProductInformationNodeFactory 
        extends ConfigurableNodeFactory<GetProductInformationNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetProductInformationNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The input configuration port supplies the server URL and the HTTP interceptors that the
        // model uses for its request.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // The order matters: index 0 is the response table and index 1 is the forwarded
        // configuration, and the arrays returned by the model's execute and configure follow it.
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetProductInformationNodeModel(inPorts, outPorts);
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
    public NodeView<GetProductInformationNodeModel> createNodeView(final int viewIndex,
            final GetProductInformationNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid and this method is never expected to
        // be reached.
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
        return new GetProductInformationNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional gives the node fixed ports, so the creation configuration passed to
        // the other methods is not used.
        return Optional.empty();
    }
}
