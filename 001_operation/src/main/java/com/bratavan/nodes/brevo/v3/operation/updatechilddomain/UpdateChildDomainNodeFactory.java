/*
 * Creates the node for the framework: a model with one configuration input port and two outputs, a
 * data table followed by the configuration port, plus the options dialog. It offers no views and
 * no user-adjustable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.updatechilddomain;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateChildDomainNodeFactory
    extends ConfigurableNodeFactory<UpdateChildDomainNodeModel>
{
    @Override
    public UpdateChildDomainNodeModel createNodeModel(NodeCreationConfiguration creationConfig)
    {
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // This order must match the arrays the model returns from configure and execute: table
        // first, then the passed-through configuration.
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};

        return new UpdateChildDomainNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews()
    {
        return 0;
    }

    @Override
    public NodeView<UpdateChildDomainNodeModel> createNodeView(int viewIndex, UpdateChildDomainNodeModel nodeModel)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog()
    {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig)
    {
        return new UpdateChildDomainNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder()
    {
        // An empty builder means the ports fixed in createNodeModel cannot be changed by the user.
        return Optional.empty();
    }
}
