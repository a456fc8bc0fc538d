/*
 * Declares a node with one configuration input port and two outputs, a data table followed by the
 * configuration passed through, with a dialog and no views. The empty ports-configuration builder
 * keeps that port layout fixed.
 */
package com.bratavan.nodes.spoonacular.operation.productnutritionbyidimage;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ProductNutritionByIDImageNodeFactory extends ConfigurableNodeFactory<ProductNutritionByIDImageNodeModel> {

	@Override
	public ProductNutritionByIDImageNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// Input index 0 is the config port, which supplies the server URL and interceptors the
		// model uses.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new ProductNutritionByIDImageNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With zero views, the framework has no index to pass to createNodeView.
		return 0;
	}

	@Override
	public NodeView<ProductNutritionByIDImageNodeModel> createNodeView(int viewIndex, ProductNutritionByIDImageNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new ProductNutritionByIDImageNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
