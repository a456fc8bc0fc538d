/*
 * Defines one node that lists the actions of a flow, built from a fixed description, with all of
 * its work handed to the shared HTTP request model. It takes a configuration port as input and
 * produces a result table plus an output port of the same configuration type, described as a
 * passthrough for chaining nodes. Settings come from GetActionsForFlowNodeParameters, and
 * HttpRequestNodeModel uses them in both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getactionsforflow;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetActionsForFlowNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords add the
     * operation id and the HTTP method and route as search terms.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Actions for Flow")
            .icon("../../node.png")
            .shortDescription("Get Actions for Flow")
            .fullDescription("""
                    \t\t\t<p>Get all flow actions associated with the given flow ID.</p>
                    <p>Returns a maximum of 50 flows per request, which can be paginated with cursor-based pagination.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>flows:read</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_actions_for_flow.json">OpenAPI Spec</a></p>
                    """)
            .sinceVersion(5, 9, 0)
            .ports(initializer -> initializer
                    .addInputPort(
                            "Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort(
                            "Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)
            )
            .model(builder -> builder
                    .parametersClass(GetActionsForFlowNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)

            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] {"get_actions_for_flow", "GET /api/flows/{id}/flow-actions"})

            ;

    /**
     * Hands the prebuilt node description to the default factory, which supplies the rest of the
     * factory behaviour.
     */
    public GetActionsForFlowNodeFactory() {
        super(NODE);
    }

}
