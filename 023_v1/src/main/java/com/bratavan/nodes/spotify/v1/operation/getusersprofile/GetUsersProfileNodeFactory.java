/*
 * Declares the node's fixed shape: exactly one configuration-port input, plus a data table output
 * and a configuration-port output. It has a dialog and no views, and it offers no
 * user-configurable ports.
 */
package com.bratavan.nodes.spotify.v1.operation.getusersprofile;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetUsersProfileNodeFactory
        extends ConfigurableNodeFactory<GetUsersProfileNodeModel> {

	@Override
    public GetUsersProfileNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The configuration output lets the same connection settings pass on to later nodes, since
        // the model forwards its input object there.
        PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetUsersProfileNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * Reached only if a view is requested, which getNrNodeViews returning 0 rules out.
     */
    @Override
    public NodeView<GetUsersProfileNodeModel> createNodeView(final int viewIndex,
            final GetUsersProfileNodeModel nodeModel) {
    	throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetUsersProfileNodeDialog();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty, so the port layout built in createNodeModel cannot be changed by the user.
		return Optional.empty();
	}
}
