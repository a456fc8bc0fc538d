/*
 * Declares a KNIME node that sends a GET to the flow relationship of a flow action and reports the
 * linked flow's type and id. The static definition hands configuration and execution to the shared
 * HTTP request model, together with this package's parameters class. The configuration output
 * repeats the input, so nodes can be chained one after another.
 */
package com.bratavan.nodes.klaviyo.operation.getflowidforflowaction;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetFlowIdForFlowActionNodeFactory extends DefaultNodeFactory {
    /**
     * Created once per class load and reused by every factory instance. Its keywords let the node
     * be found by operation id or by the method plus the relationship path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Flow Id for Flow Action")
        .icon("../../node.png")
        .shortDescription("Get Flow ID for Flow Action")
        .fullDescription("""
\t\t\t<p>Get the flow associated with the given action ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
<p><b>Scopes:</b>
<tt>flows:read</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_flow_id_for_flow_action.json">OpenAPI Spec</a></p>
""")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(GetFlowIdForFlowActionNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[]{"get_flow_id_for_flow_action", "GET /api/flow-actions/{id}/relationships/flow"});

    /**
     * Passes the shared node definition to the base factory.
     */
    public GetFlowIdForFlowActionNodeFactory() {
        super(NODE);
    }
}
