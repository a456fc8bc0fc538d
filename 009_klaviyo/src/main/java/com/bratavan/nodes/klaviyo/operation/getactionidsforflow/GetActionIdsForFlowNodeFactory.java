/*
 * Registers a node that lists the flow-action relationships of one flow with a GET request. The
 * static definition is created once at class load and passed to the base factory by the
 * constructor, so all instances share it. It declares a configuration input, a result table and a
 * passthrough configuration output. It binds the parameters class and routes configure and execute
 * to the shared HTTP request node model.
 */
package com.bratavan.nodes.klaviyo.operation.getactionidsforflow;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetActionIdsForFlowNodeFactory extends DefaultNodeFactory {

    /**
     * The full description mentions cursor-based pagination; the matching query parameters are
     * optional settings in the parameters class. The keywords pair the operation id with the
     * method and path for node search.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Action Ids for Flow") //
            .icon("../../node.png") //
            .shortDescription("Get Action IDs for Flow") //
            .fullDescription("\t\t\t<p>Get all <a href=\"https://developers.klaviyo.com/en/reference/api_overview#relationships\">relationships</a> for flow actions associated with the given flow ID.</p>\n<p>Returns a maximum of 100 flows per request, which can be paginated with cursor-based pagination.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>flows:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_action_ids_for_flow.json\">OpenAPI Spec</a></p>\n") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", """
                            Configuration data (this is the same as the input port; it is provided as passthrough for sequentially \
                            chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(GetActionIdsForFlowNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[] { "get_action_ids_for_flow", "GET /api/flows/{id}/relationships/flow-actions" });

    public GetActionIdsForFlowNodeFactory() {
        super(NODE);
    }

}
