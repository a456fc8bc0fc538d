/*
 * Registers the node: its model gets one config-port input and two outputs, a data table followed
 * by a config port. The factory supplies the options dialog, offers no views, and returns no
 * ports-configuration builder, so the port layout is fixed.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupipossinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class LookupIPOsSingleCardNodeFactory extends ConfigurableNodeFactory<LookupIPOsSingleCardNodeModel> {
    
    @Override
    public LookupIPOsSingleCardNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Output 0 carries the response table and output 1 passes the incoming config on to
        // downstream nodes.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new LookupIPOsSingleCardNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views reported, createNodeView below is not expected to be called, and it
        // throws if it is.
        return 0;
    }

    @Override
    public NodeView<LookupIPOsSingleCardNodeModel> createNodeView(final int viewIndex, final LookupIPOsSingleCardNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new LookupIPOsSingleCardNodeDialog();
    }
    
    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means no configurable port groups, so the fixed arrays above are the only port
        // layout.
        return Optional.empty();
    }

}
