/*
 * Creates the model and dialog for the wine description node with a fixed port layout: one
 * configuration port in, and a data table plus a configuration port out. The node has a dialog and
 * no views, and it returns no ports configuration builder, so users cannot add or remove ports.
 */
package com.bratavan.nodes.spoonacular.operation.getwinedescription;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetWineDescription" operation node.
 *
 * @see GetWineDescriptionNodeModel
 * @see GetWineDescriptionNodeDialog
 */
public class GetWineDescriptionNodeFactory extends ConfigurableNodeFactory<GetWineDescriptionNodeModel> {

    @Override
    public GetWineDescriptionNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = { ConfigPortObject.TYPE };
        // The second output is filled by execute with the input configuration object, passed on
        // unchanged.
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetWineDescriptionNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetWineDescriptionNodeModel> createNodeView(final int viewIndex, final GetWineDescriptionNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so no view index is valid here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetWineDescriptionNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
