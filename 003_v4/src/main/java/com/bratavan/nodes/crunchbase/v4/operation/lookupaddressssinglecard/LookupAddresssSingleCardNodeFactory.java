/*
 * Registers the node with the framework by creating its model, which has one config port in and
 * two ports out: a data table followed by a config port. It also creates the options dialog,
 * declares that there are no views, and leaves the port layout fixed.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaddressssinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "LookupAddresssSingleCard" Node.
 * Look up single card for a address.
 *
 */
public class LookupAddresssSingleCardNodeFactory 
        extends ConfigurableNodeFactory<LookupAddresssSingleCardNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public LookupAddresssSingleCardNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        
        PortType[] inPorts = {
                ConfigPortObject.TYPE
        };

        // The response table comes first on port 0, and the config object is passed through on
        // port 1.
        PortType[] outPorts = {
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE
        };

        return new LookupAddresssSingleCardNodeModel(inPorts, outPorts);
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
    public NodeView<LookupAddresssSingleCardNodeModel> createNodeView(final int viewIndex,
            final LookupAddresssSingleCardNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid.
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
        return new LookupAddresssSingleCardNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional means the ports cannot be added or removed, and the arrays above are
        // the only layout.
        return Optional.empty();
    }
}
