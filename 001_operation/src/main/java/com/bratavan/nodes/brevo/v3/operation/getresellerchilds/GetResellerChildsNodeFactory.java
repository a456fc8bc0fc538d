/*
 * Creates this node with fixed ports: one config port in, and a data table plus the config port
 * out. It supplies no views and uses GetResellerChildsNodeDialog as its settings dialog.
 * createPortsConfigBuilder returns empty, so users cannot add or remove ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getresellerchilds;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetResellerChildsNodeFactory extends ConfigurableNodeFactory<GetResellerChildsNodeModel> {
    @Override
    public GetResellerChildsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The single input gives the model its server URL and interceptors; the order of outPorts
        // matches the array that execute returns.
        final var inPorts = new PortType[] {
            ConfigPortObject.TYPE
        };
        final var outPorts = new PortType[] {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };

        return new GetResellerChildsNodeModel(inPorts, outPorts);
    }

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetResellerChildsNodeModel> createNodeView(final int viewIndex,
			final GetResellerChildsNodeModel nodeModel) {
		// getNrNodeViews reports zero, so there is no view index this method could serve.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetResellerChildsNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
