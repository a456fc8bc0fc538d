/*
 * Builds the basic-info node: a model with one configuration port in and two ports out (a result
 * table and the configuration again), the options dialog and no views. The port layout is fixed in
 * createNodeModel and cannot be changed by the user, because no ports configuration builder is
 * supplied.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getbasicinfo;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory of the "GetBasicInfo" node.
 *
 */
public class GetBasicInfoNodeFactory extends ConfigurableNodeFactory<GetBasicInfoNodeModel> {

    public GetBasicInfoNodeFactory() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GetBasicInfoNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The order matters: the model returns the table first and the passed-through
        // configuration object second, matching the spec array from configure.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetBasicInfoNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetBasicInfoNodeModel> createNodeView(final int viewIndex,
                                                              final GetBasicInfoNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so no view index is valid here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetBasicInfoNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
