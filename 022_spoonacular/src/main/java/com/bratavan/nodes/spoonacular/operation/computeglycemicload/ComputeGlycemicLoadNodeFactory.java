/*
 * Creates the model and dialog for a node whose ports are fixed: one config-port input, plus a
 * data table and a config port as outputs. The node has no views and a single dialog. Because
 * createPortsConfigBuilder returns an empty Optional, users cannot add or remove ports, and
 * creationConfig is ignored.
 */
package com.bratavan.nodes.spoonacular.operation.computeglycemicload;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Spoonacular" Node.
 */
public class ComputeGlycemicLoadNodeFactory
    extends ConfigurableNodeFactory<ComputeGlycemicLoadNodeModel>
{

    @Override
    public ComputeGlycemicLoadNodeModel createNodeModel(
        final NodeCreationConfiguration creationConfig)
    {
        // Configure ports
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };

        final PortType[] outPorts;
        // The order matters: the model returns the response table first and then passes the input
        // config object through unchanged as the second output.
        outPorts = new PortType[] { BufferedDataTable.TYPE,
            ConfigPortObject.TYPE, };

        return new ComputeGlycemicLoadNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews()
    {
        // Because the count is zero there is no valid view index, and createNodeView below throws
        // for any index.
        return 0;
    }

    @Override
    public NodeView<ComputeGlycemicLoadNodeModel> createNodeView(
        final int viewIndex, final ComputeGlycemicLoadNodeModel nodeModel)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog()
    {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
        final NodeCreationConfiguration creationConfig)
    {
        return new ComputeGlycemicLoadNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder()
    {
        // An empty Optional means the port layout cannot be changed by the user, so
        // createNodeModel always builds the same ports.
        return Optional.empty();
    }

}
