/*
 * Tells the framework how to build the add-team-to-project node: a model with one configuration
 * input port and two outputs, a table followed by the configuration, plus the options dialog and
 * no views. No port configuration builder is offered, so this port layout is fixed.
 */
package com.bratavan.nodes.sentry.v0.operation.addateamtoaproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "AddATeamToAProject" Node.
 * Add a Team to a Project.
 */
@SuppressWarnings("restriction")
public class AddATeamToAProjectNodeFactory extends ConfigurableNodeFactory<AddATeamToAProjectNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public AddATeamToAProjectNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The output order matters: the model returns the response table at index 0 and passes the
        // incoming configuration through at index 1.
        PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new AddATeamToAProjectNodeModel(inPorts, outPorts);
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
    public NodeView<AddATeamToAProjectNodeModel> createNodeView(final int viewIndex, final AddATeamToAProjectNodeModel nodeModel) {
        // getNrNodeViews reports zero, so no view index is valid here.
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
        return new AddATeamToAProjectNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
