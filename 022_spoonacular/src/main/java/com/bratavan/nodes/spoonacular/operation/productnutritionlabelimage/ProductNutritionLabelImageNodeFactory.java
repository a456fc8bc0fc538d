/*
 * Creates the node with one configuration input port and two outputs, a data table and the same
 * configuration port type, and pairs it with ProductNutritionLabelImageNodeDialog. It provides no
 * views and no port configuration builder, so the port layout is fixed.
 */
package com.bratavan.nodes.spoonacular.operation.productnutritionlabelimage;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ProductNutritionLabelImageNodeFactory extends ConfigurableNodeFactory<ProductNutritionLabelImageNodeModel> {

	@Override
	public ProductNutritionLabelImageNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = { ConfigPortObject.TYPE };
		final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new ProductNutritionLabelImageNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With zero views the framework has no view index to request, so createNodeView only
		// throws.
		return 0;
	}

	@Override
	public NodeView<ProductNutritionLabelImageNodeModel> createNodeView(final int viewIndex,
			final ProductNutritionLabelImageNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new ProductNutritionLabelImageNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
