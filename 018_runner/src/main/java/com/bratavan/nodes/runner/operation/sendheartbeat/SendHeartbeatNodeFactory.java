/*
 * Declares the Send Heartbeat node by building one node description and handing it to the
 * DefaultNodeFactory superclass. The node takes a configuration input, produces a result table and
 * passes the configuration on unchanged. SendHeartbeatNodeParameters supplies the settings, while
 * the shared configure and execute methods of HttpRequestNodeModel run the request.
 */
package com.bratavan.nodes.runner.operation.sendheartbeat;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory for the
 * "SendHeartbeat" node.
 */
@SuppressWarnings("restriction")
public final class SendHeartbeatNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance; the keywords name the PUT
     * /executor/{id}/heartbeat route that the parameters class calls.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Send Heartbeat")
            .icon("../../node.png")
            .shortDescription("""
            Send a heartbeat for an executor to indicate that it’s alive.""")
            .fullDescription("""

            """)
            .sinceVersion(5, 9, 0)
            .ports(p -> p.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE).addOutputTable("Result", """
            Result of the request depending on the selected <b>Result Format</b>.""").addOutputPort("Configuration Output", """
            Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE))
            .model(m -> m.parametersClass(SendHeartbeatNodeParameters.class).configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("SendHeartbeat", "PUT /executor/{id}/heartbeat");

    /**
     * Constructor for the node factory.
     */
    public SendHeartbeatNodeFactory() {
        // Forwards the shared description; the factory adds no behaviour of its own.
        super(NODE);
    }
}
