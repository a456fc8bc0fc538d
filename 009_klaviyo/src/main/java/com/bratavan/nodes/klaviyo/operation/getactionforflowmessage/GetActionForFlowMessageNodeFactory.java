/*
 * Defines the Get Action for Flow Message node as one description, built once into a static field
 * and passed to the KNIME factory superclass. The node reads a configuration port object, produces
 * a result table, and passes the configuration type through to a second output so nodes can be
 * chained. Configure and execute go to the shared HttpRequestNodeModel handlers, with
 * GetActionForFlowMessageNodeParameters supplying the request settings.
 */
package com.bratavan.nodes.klaviyo.operation.getactionforflowmessage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetActionForFlowMessageNodeFactory extends DefaultNodeFactory {

    /**
     * Shared by all factory instances; the second keyword holds the path template with its {id}
     * placeholder, so a search by route finds the node as well as one by operation id.
     */
    private static final DefaultNode NODE =
            DefaultNode
            .create()
            .name("Get Action for Flow Message")
            .icon("../../node.png")
            .shortDescription("Get Action for Flow Message")
            .fullDescription("""
                            \t\t\t<p>Get the flow action for a flow message with the given message ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>flows:read</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_action_for_flow_message.json">OpenAPI Spec</a></p>
                            """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(GetActionForFlowMessageNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_action_for_flow_message", "GET /api/flow-messages/{id}/flow-action");

    public GetActionForFlowMessageNodeFactory() {
        // The constructor adds no state of its own and only hands over the shared description.
        super(NODE);
    }
}
