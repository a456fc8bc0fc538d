/*
 * Creates the chapter node with fixed ports: one configuration input, plus a table output and a
 * configuration output. It also supplies the settings dialog. The node has no views and no
 * user-configurable ports.
 */
package com.bratavan.nodes.spotify.v1.operation.getachapter;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetAChapter" node.
 *
 */
public class GetAChapterNodeFactory extends ConfigurableNodeFactory<GetAChapterNodeModel> {

    @Override
    public GetAChapterNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The incoming configuration is passed on unchanged as the second output, so further
        // request nodes can be chained from it.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetAChapterNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views reported, createNodeView below is not expected to be called.
        return 0;
    }

    @Override
    public NodeView<GetAChapterNodeModel> createNodeView(final int viewIndex, final GetAChapterNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetAChapterNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the port layout above is fixed and cannot be changed by the user.
        return Optional.empty();
    }

}
