/*
 * Registers the node with KNIME: it creates the model with a fixed port layout (one config port
 * in; a table and a config port out), supplies the dialog, and declares no views. The creation
 * configuration is ignored, and the port arrays below are built on every call.
 */
package com.bratavan.nodes.spoonacular.operation.detectfoodintext;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "DetectFoodInText" Node.
 * Detect foodLookups in text. The endpoint analyses any text you send and extracts the food items contained in the text.
 *
 */
public class DetectFoodInTextNodeFactory extends ConfigurableNodeFactory<DetectFoodInTextNodeModel> {

	@Override
	public DetectFoodInTextNodeModel createNodeModel(
	        final NodeCreationConfiguration creationConfig) {

	    // The incoming config object supplies the server URL and HTTP interceptors to the model,
	    // which then passes it on unchanged as the second output.
	    PortType[] inPorts = {
	            ConfigPortObject.TYPE
            };

        PortType[] outPorts = {
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE
        };

        return new DetectFoodInTextNodeModel(inPorts, outPorts);

	}

	@Override
	protected int getNrNodeViews() {
		// With zero views declared, the framework does not request one, so createNodeView only
		// throws.
		return 0;
	}

	@Override
	public NodeView<DetectFoodInTextNodeModel> createNodeView(
			final int viewIndex, final DetectFoodInTextNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(
			final NodeCreationConfiguration creationConfig) {
		return new DetectFoodInTextNodeDialog();
	}

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty optional makes the port layout fixed, so users cannot add or remove ports.
        return Optional.empty();
    }

}
