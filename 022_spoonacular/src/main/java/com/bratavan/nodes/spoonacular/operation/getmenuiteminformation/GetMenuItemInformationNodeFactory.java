/*
 * Wires the menu-item node into the framework with fixed ports: one config-port input and two
 * outputs, a data table followed by a config port. It supplies the options dialog and declares no
 * views.
 */
package com.bratavan.nodes.spoonacular.operation.getmenuiteminformation;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetMenuItemInformationNodeFactory extends ConfigurableNodeFactory<GetMenuItemInformationNodeModel>
{
    @Override
    public 
    GetMenuItemInformationNodeModel createNodeModel(NodeCreationConfiguration creationConfig)
    {
        // This port order is what the model relies on: execute and configure return the table
        // first and the passed-through config second.
        PortType[] inPorts;
        {
            inPorts = new PortType[] {
                ConfigPortObject.TYPE
            };
        }
        PortType[] outPorts;
        {
            outPorts = new PortType[] {
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE
            };
        }
        return new GetMenuItemInformationNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews()
    {
        return 0;
    }

    @Override
    public NodeView<GetMenuItemInformationNodeModel> createNodeView(int viewIndex,
            GetMenuItemInformationNodeModel nodeModel)
    {
        // getNrNodeViews returns 0, so the framework has no view index to request here.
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
        return new GetMenuItemInformationNodeDialog();
    }
    
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder()
    {
        // An empty builder means the ports cannot be changed by the user, so the arrays built in
        // createNodeModel are final.
        return Optional.empty();
    }
}
