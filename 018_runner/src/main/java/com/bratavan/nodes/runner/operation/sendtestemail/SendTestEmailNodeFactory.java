/*
 * Declares the Send Test Email node by building one node description and passing it to
 * DefaultNodeFactory. The node has a configuration input, a result table and a pass-through
 * configuration output. SendTestEmailNodeParameters holds the settings, while the shared configure
 * and execute methods of HttpRequestNodeModel perform the request.
 */
package com.bratavan.nodes.runner.operation.sendtestemail;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory for the
 * "SendTestEmail" node.
 */
@SuppressWarnings("restriction")
public final class SendTestEmailNodeFactory extends DefaultNodeFactory {

    /**
     * Created once per class load; the keywords name the POST /settings/test-email route that the
     * parameters class targets.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Send Test Email")
            .icon("../../node.png")
            .shortDescription("""
            Send a test email.""")
            .fullDescription("""

            """)
            .sinceVersion(5, 9, 0)
            .ports(p -> p.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE).addOutputTable("Result", """
            Result of the request depending on the selected <b>Result Format</b>.""").addOutputPort("Configuration Output", """
            Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE))
            .model(m -> m.parametersClass(SendTestEmailNodeParameters.class).configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("SendTestEmail", "POST /settings/test-email");

    /**
     * Constructor for the node factory.
     */
    public SendTestEmailNodeFactory() {
        // Forwards the shared description; the factory adds nothing else.
        super(NODE);
    }
}
