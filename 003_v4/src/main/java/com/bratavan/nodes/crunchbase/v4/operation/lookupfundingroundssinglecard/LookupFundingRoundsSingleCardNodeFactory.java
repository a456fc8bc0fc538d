/*
 * Registers the node with KNIME. It creates the model with a fixed layout of one config input and
 * two outputs: the response table and the config passed on. It also supplies the options dialog
 * and declares that the node has no views.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupfundingroundssinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "LookupFundingRoundsSingleCard" Node.
 */
public class LookupFundingRoundsSingleCardNodeFactory 
        extends ConfigurableNodeFactory<LookupFundingRoundsSingleCardNodeModel> {

	/**
     * {@inheritDoc}
     */
    @Override
    public LookupFundingRoundsSingleCardNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The port layout is the same for every node instance. The model's getNrInPorts() == 0
        // branches therefore never run for nodes made here.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

        return new LookupFundingRoundsSingleCardNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views, KNIME does not request a view, so createNodeView below only throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<LookupFundingRoundsSingleCardNodeModel> createNodeView(final int viewIndex, final LookupFundingRoundsSingleCardNodeModel nodeModel) {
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
        return new LookupFundingRoundsSingleCardNodeDialog();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means the user cannot add or remove ports; the fixed arrays above are
		// used as they are.
		return Optional.empty();
	}
}
