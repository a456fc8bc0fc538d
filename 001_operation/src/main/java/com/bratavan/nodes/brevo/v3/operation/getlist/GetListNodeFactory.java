/*
 * Tells KNIME how to build the GetList node: a model with one config input port and two outputs, a
 * data table and the config object, plus the options dialog and no views. createPortsConfigBuilder
 * returns empty, so the port layout is fixed and cannot be changed by the user.
 */
package com.bratavan.nodes.brevo.v3.operation.getlist;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetList" Node.
 */
public class GetListNodeFactory extends ConfigurableNodeFactory<GetListNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetListNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
    	/* Node. */
    	final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
    	// The second output carries the incoming config object so that later nodes can reuse the
    	// same server settings.
    	final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
    	return new GetListNodeModel(inPorts, outPorts);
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
    public NodeView<GetListNodeModel> createNodeView(final int viewIndex, final GetListNodeModel nodeModel) {
    	// No view index is valid, because getNrNodeViews returns 0.
    	throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetListNodeDialog();
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
