/*
 * Registers the node with fixed ports: one configuration port in, and a data table plus the
 * passed-through configuration out. It supplies the options dialog and declares no views.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipetastebyid;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Get Recipe Taste by ID" node. Returns a
 * breakdown of the taste per serving.
 *
 */
public class GetRecipeTasteByIDNodeFactory
        extends ConfigurableNodeFactory<GetRecipeTasteByIDNodeModel> {

	@Override
	public GetRecipeTasteByIDNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The creation configuration is not consulted, so every instance gets the same port
		// layout.
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetRecipeTasteByIDNodeModel(inPorts, outPorts);
	}
	
    @Override
    protected int getNrNodeViews() {
        // With zero views the framework has no reason to call createNodeView, which throws.
        return 0;
    }

    @Override
    public NodeView<GetRecipeTasteByIDNodeModel> createNodeView(final int viewIndex,
            final GetRecipeTasteByIDNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetRecipeTasteByIDNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the user cannot add or remove ports.
        return Optional.empty();
    }
}
