/*
 * Registers the funding-round lookup node with KNIME. It wires a model with one config-port input
 * and two outputs: a data table, and then the config port again. It also supplies the options
 * dialog and declares that the node has no views and no user-configurable ports.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupafundinground;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class LookupAFundingRoundNodeFactory extends ConfigurableNodeFactory<LookupAFundingRoundNodeModel> {

    @Override
    public LookupAFundingRoundNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] {
            ConfigPortObject.TYPE
        };
        // The output order must match the array that the model returns: the response table first,
        // then the config object passed through.
        final PortType[] outPorts = new PortType[] {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };

        return new LookupAFundingRoundNodeModel(inPorts, outPorts);
    }

	@Override
	protected int getNrNodeViews() {
		// No views are declared, which is why `createNodeView` only throws.
		return 0;
	}

	@Override
	public NodeView<LookupAFundingRoundNodeModel> createNodeView(final int viewIndex, final LookupAFundingRoundNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new LookupAFundingRoundNodeDialog();
	}

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty optional leaves the ports fixed to the arrays built in `createNodeModel`.
        return Optional.empty();
    }
}
