/*
 * Registers a KNIME node that reads one flow action by its ID, assembling name, HTML description,
 * ports and model hooks into a static DefaultNode that the constructor passes to
 * DefaultNodeFactory. The single input and the second output both carry ConfigPortObject, the
 * output being declared as a passthrough beside the result table. HttpRequestNodeModel::configure
 * and ::execute handle both phases, reading their settings through GetFlowActionNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getflowaction;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetFlowActionNodeFactory extends DefaultNodeFactory {
    private static final DefaultNode NODE = DefaultNode.create().name("Get Flow Action").icon("../../node.png")
            .shortDescription("Get Flow Action")
            .fullDescription("\t\t\t<p>Get a flow action from a flow with the given flow action ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>flows:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_flow_action.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(GetFlowActionNodeParameters.class)
            .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"get_flow_action", "GET /api/flow-actions/{id}"});

    /**
     * Takes no arguments, because all configuration is fixed in the static NODE, so every instance
     * of this factory describes the same node.
     */
    public GetFlowActionNodeFactory() {
        super(NODE);
    }
}
