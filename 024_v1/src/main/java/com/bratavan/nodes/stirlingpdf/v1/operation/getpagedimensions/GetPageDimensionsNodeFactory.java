/*
 * Wires the Get Page Dimensions node together. It creates the model with one config input port and
 * two outputs, a data table followed by the config passed through. It supplies the options dialog,
 * declares no views and returns no ports-configuration builder.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpagedimensions;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Factory class for the <em>Get Page Dimensions</em> node.
 */
public class GetPageDimensionsNodeFactory extends ConfigurableNodeFactory<GetPageDimensionsNodeModel> {

    @Override
    public GetPageDimensionsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The output order must match the arrays returned by the model's configure and execute:
        // response table first, then the input config.
        final PortType[] inPorts = new PortType[]{ ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[]{ BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetPageDimensionsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // No views are declared, so createNodeView below throws for any index.
        return 0;
    }

    @Override
    public NodeView<GetPageDimensionsNodeModel> createNodeView(final int viewIndex,
            final GetPageDimensionsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetPageDimensionsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty result gives the node no configurable ports; creationConfig is not used when
        // building the model.
        return Optional.empty();
    }
}
