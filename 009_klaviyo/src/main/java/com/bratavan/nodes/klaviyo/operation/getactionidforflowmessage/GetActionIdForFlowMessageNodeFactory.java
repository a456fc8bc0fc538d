/*
 * Registers a node that sends one GET request for the flow-action relationship of a single flow
 * message. The static node definition is built once and handed to the base factory by the
 * constructor, so every factory instance shares it. The definition wires a configuration input
 * port, a result table and a passthrough configuration output. It takes its settings from the
 * matching parameters class and delegates both configure and execute to the shared HTTP request
 * node model.
 */
package com.bratavan.nodes.klaviyo.operation.getactionidforflowmessage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetActionIdForFlowMessageNodeFactory extends DefaultNodeFactory {

    /**
     * Built during class initialization. The keyword array holds the operation id and the HTTP
     * method with its path, so node search can find the node by either one.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Action Id for Flow Message") //
            .icon("../../node.png") //
            .shortDescription("Get Action ID for Flow Message") //
            .fullDescription("\t\t\t<p>Get the <a href=\"https://developers.klaviyo.com/en/reference/api_overview#relationships\">relationship</a> for a flow message's flow action, given the flow ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>flows:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_action_id_for_flow_message.json\">OpenAPI Spec</a></p>\n") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", """
                            Configuration data (this is the same as the input port; it is provided as passthrough for sequentially \
                            chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(GetActionIdForFlowMessageNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[] { "get_action_id_for_flow_message", "GET /api/flow-messages/{id}/relationships/flow-action" });

    /**
     * Passes the shared definition on; the factory keeps no state of its own.
     */
    public GetActionIdForFlowMessageNodeFactory() {
        super(NODE);
    }

}
