/*
 * Provides the KNIME node that lists the flow messages attached to a given flow action, built the
 * same way as the sibling factories: a static DefaultNode declares the node's name, description,
 * ports and model, and the no-argument constructor hands it to DefaultNodeFactory. This class
 * implements no execution itself. Configure and execute are method references to
 * HttpRequestNodeModel, which receives settings shaped by GetFlowActionMessagesNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getflowactionmessages;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetFlowActionMessagesNodeFactory extends DefaultNodeFactory {
    /**
     * The short description differs from the display name, and the keyword path nests
     * flow-messages under a flow action {id}, matching this node's per-action listing.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Get Flow Action Messages").icon("../../node.png")
            .shortDescription("Get Messages For Flow Action")
            .fullDescription("\t\t\t<p>Get all flow messages associated with the given flow action ID.</p>\n<p>Returns a maximum of 50 flow message relationships per request, which can be paginated with cursor-based pagination.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>flows:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_flow_action_messages.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(GetFlowActionMessagesNodeParameters.class)
            .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"get_flow_action_messages", "GET /api/flow-actions/{id}/flow-messages"});

    public GetFlowActionMessagesNodeFactory() {
        super(NODE);
    }
}
