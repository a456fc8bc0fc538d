/*
 * Registers the node: one config-port input, outputs of a data table followed by the unchanged
 * config port, no views, and the options dialog; the port layout is fixed, with no
 * user-configurable ports.
 */
package com.bratavan.nodes.spoonacular.operation.addmealplantemplate;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class AddMealPlanTemplateNodeFactory
        extends ConfigurableNodeFactory<AddMealPlanTemplateNodeModel> {

    @Override
    public AddMealPlanTemplateNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // The order matters: the model returns the response table first and the incoming config
        // object second.
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new AddMealPlanTemplateNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // Zero views, so createNodeView is never expected to be called and throws if it is.
        return 0;
    }

    @Override
    public NodeView<AddMealPlanTemplateNodeModel> createNodeView(final int viewIndex,
                                                                 final AddMealPlanTemplateNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new AddMealPlanTemplateNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the port lists above cannot be changed by the user.
        return Optional.empty();
    }
}
