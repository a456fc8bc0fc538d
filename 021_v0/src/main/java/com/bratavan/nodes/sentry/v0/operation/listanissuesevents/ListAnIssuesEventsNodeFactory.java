package com.bratavan.nodes.sentry.v0.operation.listanissuesevents;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * {@link ListAnIssuesEventsNodeFactory} provides instances of {@link ListAnIssuesEventsNodeModel}, its {@link ListAnIssuesEventsNodeDialog dialog}
 * and {@link NodeView views}, if any. In general, this factory does not hold any state and only provides with additional functionality around the
 * node itself.
 */
public class ListAnIssuesEventsNodeFactory extends ConfigurableNodeFactory<ListAnIssuesEventsNodeModel> {

    @Override
    public ListAnIssuesEventsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Always one config input. The outputs are the response table plus the unchanged config,
        // so further nodes can reuse it.
        final var inPorts = new PortType[] { ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ListAnIssuesEventsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // No views, so createNodeView is never reached.
        return 0;
    }

    @Override
    public NodeView<ListAnIssuesEventsNodeModel> createNodeView(final int viewIndex, final ListAnIssuesEventsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new ListAnIssuesEventsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the ports are fixed and cannot be added or removed by the user.
        return Optional.empty();
    }
}
