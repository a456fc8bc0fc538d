/*
 * Creates the classification node with one configuration-port input and two outputs, a data table
 * and the configuration passed through. It also supplies the options dialog, declares no views and
 * uses fixed ports with no port configuration.
 */
package com.bratavan.nodes.spoonacular.operation.classifygroceryproduct;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Factory for "Classify Grocery Product" (/food/products/classify).
 */
public class ClassifyGroceryProductNodeFactory extends ConfigurableNodeFactory<ClassifyGroceryProductNodeModel> {

	@Override
	public ClassifyGroceryProductNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
	    // The single input carries the server URL and HTTP interceptors that the model reads at
	    // execution.
	    PortType[] inPorts = new PortType[] {
	    		ConfigPortObject.TYPE
	    };
	    // Order matters: the model returns the response table first and the forwarded
	    // configuration second.
	    PortType[] outPorts = new PortType[] {
	    		BufferedDataTable.TYPE,
	    		ConfigPortObject.TYPE
	    };
	    return new ClassifyGroceryProductNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// No views are declared, so createNodeView is never expected to run.
		return 0;
	}
	
	@Override
	public NodeView<ClassifyGroceryProductNodeModel> createNodeView(final int viewIndex, final ClassifyGroceryProductNodeModel nodeModel) {
	    throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	};
	
	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new ClassifyGroceryProductNodeDialog();
	}
	
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means the port layout above is fixed and cannot be edited by the user.
		return Optional.empty();
	}
}
