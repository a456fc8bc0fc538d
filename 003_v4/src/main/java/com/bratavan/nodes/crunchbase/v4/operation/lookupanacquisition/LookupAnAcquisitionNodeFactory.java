/*
 * Registers the acquisition lookup node with KNIME. It has a fixed port layout: one config input
 * port, plus outputs for the response table and the config object. It also supplies the options
 * dialog and no views. The model gets its port types here, at creation time, and there is no
 * user-configurable port layout.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanacquisition;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

@SuppressWarnings("javadoc")
public class LookupAnAcquisitionNodeFactory 
        extends ConfigurableNodeFactory<LookupAnAcquisitionNodeModel> {

    @Override
    public LookupAnAcquisitionNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // With these arrays the model always has one input port, so the model's branches for zero
        // inputs are not taken for nodes made here.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new LookupAnAcquisitionNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views, createNodeView below is not expected to be called; if it is, it throws.
        return 0;
    }

    @Override
    public NodeView<LookupAnAcquisitionNodeModel> createNodeView(final int viewIndex, final LookupAnAcquisitionNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new LookupAnAcquisitionNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means users cannot add or remove ports, so the arrays above stay fixed.
        return Optional.empty();
    }

}
