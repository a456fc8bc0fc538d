/*
 * Creates the node: its model with one config input port and two outputs (a data table and the
 * config passed on), its options dialog, no views, and a fixed, non-configurable port layout.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeequipmentbyid;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetRecipeEquipmentByIDNodeFactory extends ConfigurableNodeFactory<GetRecipeEquipmentByIDNodeModel>
{
    @Override
    public GetRecipeEquipmentByIDNodeModel createNodeModel(final NodeCreationConfiguration creationConfig)
    {
        // These arrays fix the port order the model follows: output 0 is the response table and
        // output 1 repeats the input config.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetRecipeEquipmentByIDNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews()
    {
        return 0;
    }

    @Override
    public NodeView<GetRecipeEquipmentByIDNodeModel> createNodeView(final int viewIndex, final GetRecipeEquipmentByIDNodeModel nodeModel)
    {
        // getNrNodeViews reports zero views, so there is no valid index for which a view could be
        // built.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog()
    {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig)
    {
        return new GetRecipeEquipmentByIDNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder()
    {
        // An empty result means the ports built in createNodeModel are the only layout; users
        // cannot add or remove ports.
        return Optional.empty();
    }
}
