/*
 * Registers the investment lookup node: it builds the model with one configuration input port and
 * two outputs, a data table and the configuration passed through. It also supplies the Swing
 * dialog and declares no views and no configurable ports.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaninvestment;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "LookupAnInvestment" Node.
 * LookupAnInvestment
 *
 */
public class LookupAnInvestmentNodeFactory
        extends ConfigurableNodeFactory<LookupAnInvestmentNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public LookupAnInvestmentNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The single input carries the server configuration consumed by the model's execute.
        PortType[] inPorts = {ConfigPortObject.TYPE};
        // The output order matches the model, which returns the response table first and the
        // incoming configuration second.
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new LookupAnInvestmentNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // No views are offered, so createNodeView should not be called.
        return 0;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<LookupAnInvestmentNodeModel> createNodeView(final int viewIndex,
            final LookupAnInvestmentNodeModel nodeModel) {
        // Reached only if a view is requested despite the zero count above.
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
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        // Each call returns a new dialog with its own settings buffer.
        return new LookupAnInvestmentNodeDialog();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty Optional means the port layout is fixed to the arrays in createNodeModel.
		return Optional.empty();
	}

}
