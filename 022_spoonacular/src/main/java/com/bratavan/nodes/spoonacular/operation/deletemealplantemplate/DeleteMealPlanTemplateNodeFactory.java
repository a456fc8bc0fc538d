/*
 * Registers the template-deletion node: it creates the model with one config input port and two
 * outputs, the response table plus the passed-through config. It also supplies the dialog,
 * declares no views and offers no user-configurable ports.
 */
package com.bratavan.nodes.spoonacular.operation.deletemealplantemplate;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "DeleteMealPlanTemplate" Node.
 *
 */
public class DeleteMealPlanTemplateNodeFactory 
        extends ConfigurableNodeFactory<DeleteMealPlanTemplateNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public DeleteMealPlanTemplateNodeModel createNodeModel(
            NodeCreationConfiguration creationConfig) {
        // This port layout must match execute, which returns the table first and the input config
        // object second.
        return new DeleteMealPlanTemplateNodeModel(new PortType[]{ ConfigPortObject.TYPE }, new PortType[]{ BufferedDataTable.TYPE, ConfigPortObject.TYPE });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views the framework has no reason to call createNodeView, which throws if it
        // is called anyway.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<DeleteMealPlanTemplateNodeModel> createNodeView(final int viewIndex,
            final DeleteMealPlanTemplateNodeModel nodeModel) {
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
    protected NodeDialogPane createNodeDialogPane(
            NodeCreationConfiguration creationConfig) {
        return new DeleteMealPlanTemplateNodeDialog();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty Optional means the port layout is fixed, so users cannot add or remove ports.
		return Optional.empty();
	}
}
