/*
 * Registers the update-service-hook node with the framework. The node has one config-port input
 * and two outputs, a data table and the config passed through. It has no views and one settings
 * dialog. The port layout is fixed in code, and the creation configuration is never consulted.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaservicehook;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateAServiceHookNodeFactory extends ConfigurableNodeFactory<UpdateAServiceHookNodeModel> {

    @Override
    public UpdateAServiceHookNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The port arrays are rebuilt for each model and ignore creationConfig. The model's
		// execute and configure return one object per output port in this order.
		final PortType[] inPorts = new PortType[] {
			ConfigPortObject.TYPE
		};
		final PortType[] outPorts = new PortType[] {
			BufferedDataTable.TYPE,
			ConfigPortObject.TYPE
		};
        return new UpdateAServiceHookNodeModel(inPorts, outPorts);
    }

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

    @Override
	public NodeView<UpdateAServiceHookNodeModel> createNodeView(final int viewIndex, final UpdateAServiceHookNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so there is no valid view index to build.
        throw new UnsupportedOperationException();
    }

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new UpdateAServiceHookNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means users cannot add or remove ports, so the arrays above always
		// apply.
		return Optional.empty();
	}
}
