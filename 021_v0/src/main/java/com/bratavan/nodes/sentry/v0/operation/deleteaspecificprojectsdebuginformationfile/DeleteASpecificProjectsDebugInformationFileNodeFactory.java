/*
 * Tells the node framework how to build this node: a model with one configuration input port, and
 * two outputs, a data table plus the same configuration object. It also supplies the dialog and
 * declares that the node has no views and a fixed port layout.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaspecificprojectsdebuginformationfile;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteASpecificProjectsDebugInformationFileNodeFactory
    extends ConfigurableNodeFactory<DeleteASpecificProjectsDebugInformationFileNodeModel> {

    @Override
    public DeleteASpecificProjectsDebugInformationFileNodeModel createNodeModel(
        final NodeCreationConfiguration creationConfig) {
        // The output order matters: the model returns the response table at index 0 and passes the
        // input configuration through at index 1.
        var inPorts = new PortType[]{ConfigPortObject.TYPE};
        var outPorts = new PortType[]{BufferedDataTable.TYPE,ConfigPortObject.TYPE};
        return new DeleteASpecificProjectsDebugInformationFileNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views, the framework has no reason to call createNodeView, which throws if it
        // is called anyway.
        return 0;
    }

    @Override
    public NodeView<DeleteASpecificProjectsDebugInformationFileNodeModel> createNodeView(
        final int viewIndex, final DeleteASpecificProjectsDebugInformationFileNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new DeleteASpecificProjectsDebugInformationFileNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional means the user cannot add or remove ports, so the arrays built in
        // createNodeModel are the only layout.
        return Optional.empty();
    }

}
