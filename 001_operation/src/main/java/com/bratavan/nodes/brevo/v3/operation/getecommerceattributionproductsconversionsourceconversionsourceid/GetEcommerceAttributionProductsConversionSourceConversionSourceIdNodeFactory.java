/*
 * Registers the node with the framework. It creates a model with one configuration input port and
 * two outputs (a data table and the configuration passed on), supplies the dialog and declares no
 * views. Because createPortsConfigBuilder returns empty, the port layout is fixed and users cannot
 * add or remove ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getecommerceattributionproductsconversionsourceconversionsourceid;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeFactory 
        extends ConfigurableNodeFactory<GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeModel> {

	@Override
	public GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The model's execute and configure check getNrInPorts, so this single config input
		// selects the branch that outputs the table plus the forwarded config.
		PortType[] inPorts = new PortType[]{
			                       ConfigPortObject.TYPE
			                   };
		PortType[] outPorts = new PortType[]{
			                       BufferedDataTable.TYPE, ConfigPortObject.TYPE
			                   };
		return new GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeModel(inPorts, outPorts);
	}

    @Override
    protected int getNrNodeViews() {
        // No views are declared, so createNodeView below is not expected to be reached and throws
        // if it is called.
        return 0;
    }

    @Override
    public NodeView<GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeModel> createNodeView(final int viewIndex,
            final GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
