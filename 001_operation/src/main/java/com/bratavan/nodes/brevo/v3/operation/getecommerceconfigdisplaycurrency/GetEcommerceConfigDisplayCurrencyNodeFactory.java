/*
 * Creates the node that reads the e-commerce display-currency setting without a dialog.
 * createNodeModel builds the model with one configuration input port and two outputs: a data
 * table, then the configuration passed through. The node offers no views, no dialog and no
 * configurable ports, so the port layout is fixed when the node is created.
 */
package com.bratavan.nodes.brevo.v3.operation.getecommerceconfigdisplaycurrency;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetEcommerceConfigDisplayCurrencyNodeFactory 
        extends ConfigurableNodeFactory<GetEcommerceConfigDisplayCurrencyNodeModel> {

    
    @Override
    public GetEcommerceConfigDisplayCurrencyNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig) {
    	// The configuration port supplies the server URL and the interceptors that the model adds
    	// to its HTTP client.
    	final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE } ;
    	final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE } ;
        return new GetEcommerceConfigDisplayCurrencyNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetEcommerceConfigDisplayCurrencyNodeModel> createNodeView(final int viewIndex,
            final GetEcommerceConfigDisplayCurrencyNodeModel nodeModel) {
        // The framework does not call this, because getNrNodeViews returns zero.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return false;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        // Called only when hasDialog returns true, which it does not here.
        throw new UnsupportedOperationException();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
