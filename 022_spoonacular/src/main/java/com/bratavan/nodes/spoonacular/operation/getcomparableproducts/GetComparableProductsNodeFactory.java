/*
 * Creates the comparable-products node model with one config input and a table-plus-config output,
 * and supplies its options dialog. The node has no views and no configurable ports.
 */
package com.bratavan.nodes.spoonacular.operation.getcomparableproducts;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetComparableProducts" Node.
 *
 *
 * @noreference This class is not intended to be referenced by clients.
 */
@SuppressWarnings("restriction")
public class GetComparableProductsNodeFactory extends
		ConfigurableNodeFactory<GetComparableProductsNodeModel> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GetComparableProductsNodeModel createNodeModel(
			final NodeCreationConfiguration creationConfig) {
		// The config port supplies the server URL and interceptors used when the request is sent.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// Index 0 carries the response table and index 1 the forwarded config object, matching the
		// order the model returns.
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetComparableProductsNodeModel(inPorts, outPorts);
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
    public NodeView<GetComparableProductsNodeModel> createNodeView(
            final int viewIndex, final GetComparableProductsNodeModel nodeModel) {
        // No views are declared, so this is not expected to be called.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        // The dialog is where the UPC used in the request path is entered.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(
            final NodeCreationConfiguration creationConfig) {
        return new GetComparableProductsNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the fixed port arrays from createNodeModel are used as they are.
        return Optional.empty();
    }

}
