/*
 * Registers the cuisine-classification node with the node framework. The node gets one
 * configuration input port and two outputs, a data table and the passed-through configuration,
 * plus the options dialog. It declares no views and no dynamic port configuration.
 */
package com.bratavan.nodes.spoonacular.operation.classifycuisine;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ClassifyCuisineNodeFactory extends ConfigurableNodeFactory<ClassifyCuisineNodeModel> {

	@Override
	public ClassifyCuisineNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// Port order matters: the model reads its configuration from input 0 and returns the table
		// first and the configuration second.
		PortType[] inPorts = {ConfigPortObject.TYPE};
		PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new ClassifyCuisineNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<ClassifyCuisineNodeModel> createNodeView(int viewIndex, ClassifyCuisineNodeModel nodeModel) {
		// getNrNodeViews returns 0, so no view index exists to request.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new ClassifyCuisineNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
