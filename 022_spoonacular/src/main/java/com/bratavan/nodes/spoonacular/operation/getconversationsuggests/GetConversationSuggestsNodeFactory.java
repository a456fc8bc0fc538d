/*
 * Registers the node with a fixed layout of one config input port and two outputs, the response
 * table and the passed-through config. It opens GetConversationSuggestsNodeDialog for settings and
 * has no views.
 */
package com.bratavan.nodes.spoonacular.operation.getconversationsuggests;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetConversationSuggests" Node.
 * Get a set of dialogue suggestions for what the user can say.
 *
 */
public class GetConversationSuggestsNodeFactory extends ConfigurableNodeFactory<GetConversationSuggestsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetConversationSuggestsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The input carries the server URL and the client interceptors that the model reads in
        // execute.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // Order matters: the model returns the table at index 0 and the unchanged input config at
        // index 1.
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetConversationSuggestsNodeModel(inPorts, outPorts);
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
    public NodeView<GetConversationSuggestsNodeModel> createNodeView(final int viewIndex, final GetConversationSuggestsNodeModel nodeModel) {
    	// Never reached while getNrNodeViews returns 0.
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
		return new GetConversationSuggestsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports, so the arrays above are final.
        return Optional.empty();
    }
}
