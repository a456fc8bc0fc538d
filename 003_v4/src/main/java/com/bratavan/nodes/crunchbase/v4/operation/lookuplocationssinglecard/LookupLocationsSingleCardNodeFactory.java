/*
 * Wires the lookup node into KNIME: it creates the model with one config input port and two
 * outputs (a data table followed by the config), supplies the options dialog and offers no views
 * and no user-configurable ports.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookuplocationssinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class LookupLocationsSingleCardNodeFactory extends ConfigurableNodeFactory<LookupLocationsSingleCardNodeModel> {

    @Override
    public LookupLocationsSingleCardNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {

        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Output order matters: the model returns the response table at index 0 and passes the
        // input config through at index 1.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

        return new LookupLocationsSingleCardNodeModel(inPorts, outPorts);
    }


    @Override
    protected int getNrNodeViews() {

        return 0;
    }


    @Override
    public NodeView<LookupLocationsSingleCardNodeModel> createNodeView(final int viewIndex,
            final LookupLocationsSingleCardNodeModel nodeModel) {

        // getNrNodeViews returns 0, so there is no valid view index to ask for.
        throw new UnsupportedOperationException();
    }


    @Override
    protected boolean hasDialog() {

        return true;
    }


    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {

        return new LookupLocationsSingleCardNodeDialog();
    }


    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {

        // An empty builder means the ports are fixed by createNodeModel and the user cannot add or
        // remove them.
        return Optional.empty();
    }
}
