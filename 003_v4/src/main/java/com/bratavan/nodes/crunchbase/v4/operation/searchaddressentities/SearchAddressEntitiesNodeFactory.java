/*
 * KNIME factory for the address search node. It builds the model with one config port as input,
 * plus a table and a config port as outputs, and gives it a dialog but no views. The port layout
 * is fixed because no ports configuration is offered.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchaddressentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SearchAddressEntitiesNodeFactory extends
        ConfigurableNodeFactory<SearchAddressEntitiesNodeModel>
{

    /**
     * {@inheritDoc}
     */
    @Override
    public SearchAddressEntitiesNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig)
    {
        // With this single input, the model's getNrInPorts() is 1, so it reads its server spec
        // from this port and does not use the default spec.
        PortType[] inPorts = { ConfigPortObject.TYPE };

        // The second output hands the input config port on to the nodes that follow. The model
        // fills it from inObjects[0].
        PortType[] outPorts = { BufferedDataTable.TYPE,
                ConfigPortObject.TYPE };

        return new SearchAddressEntitiesNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews()
    {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<SearchAddressEntitiesNodeModel> createNodeView(
            final int viewIndex, final SearchAddressEntitiesNodeModel nodeModel)
    {
        // getNrNodeViews returns 0, so this is not expected to be called.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog()
    {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(
            final NodeCreationConfiguration creationConfig)
    {
        return new SearchAddressEntitiesNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder()
    {
        // An empty Optional means the user cannot add or remove ports.
        return Optional.empty();
    }
}
