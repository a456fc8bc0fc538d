/*
 * Registers the job single-card lookup node with KNIME: it creates the node model with a fixed set
 * of ports and opens a new options dialog on request, and the node has no views.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupjobssinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class LookupJobsSingleCardNodeFactory extends ConfigurableNodeFactory<LookupJobsSingleCardNodeModel> {

    @Override
    public LookupJobsSingleCardNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // One ConfigPortObject input; the outputs are the result table at index 0 and a
        // ConfigPortObject at index 1.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new LookupJobsSingleCardNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * Since getNrNodeViews returns 0, no view index is valid, and this throws
     * UnsupportedOperationException if it is ever reached.
     */
    @Override
    public NodeView<LookupJobsSingleCardNodeModel> createNodeView(final int viewIndex, final LookupJobsSingleCardNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new LookupJobsSingleCardNodeDialog();
    }

    /**
     * An empty builder means the ports set in createNodeModel are fixed, and users cannot add or
     * remove ports.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
