/*
 * Builds the node with a fixed layout: one config port in, a data table and that config port out,
 * a dialog, and no views.
 */
package com.bratavan.nodes.brevo.v3.operation.getssotoken;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/** 
 * Node factory for the "GetSsoToken" node.
 */
public class GetSsoTokenNodeFactory extends ConfigurableNodeFactory<GetSsoTokenNodeModel> {

    @Override
    public GetSsoTokenNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The port order must match the arrays the model returns from configure and execute, with
        // the table first and the config second.
        var inPorts = new PortType[] {ConfigPortObject.TYPE};
        var outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};

        return new GetSsoTokenNodeModel(inPorts, outPorts);
    }
    
    @Override
    protected int getNrNodeViews() {
        // With a view count of zero, the framework does not request views, so createNodeView only
        // throws.
        return 0;
    }

    @Override
    public NodeView<GetSsoTokenNodeModel> createNodeView(final int viewIndex, final GetSsoTokenNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetSsoTokenNodeDialog();
    }

    @Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means the user cannot change the ports, so the arrays in createNodeModel decide
		// them.
		return Optional.empty();
	}

}
