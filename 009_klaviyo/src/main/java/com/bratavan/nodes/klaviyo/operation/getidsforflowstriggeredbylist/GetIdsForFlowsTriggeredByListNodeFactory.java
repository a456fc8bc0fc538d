/*
 * Defines a node that calls the GET route for flows triggered by a given list. The definition is
 * built once into a static DefaultNode and passed to the DefaultNodeFactory superclass. Both
 * configure and execute go to the shared HttpRequestNodeModel. That model gets its request
 * settings from the list parameters class named here.
 */
package com.bratavan.nodes.klaviyo.operation.getidsforflowstriggeredbylist;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetIdsForFlowsTriggeredByListNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance. Ports take their
     * indices from the order they are added: input 0 is the configuration, output 0 is the result
     * table and output 1 is the configuration passthrough.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Get Ids for Flows Triggered by List")
            .icon("../../node.png").shortDescription("Get IDs for Flows Triggered by List")
            .fullDescription(
                    "\t\t\t<p>Get the IDs of all flows where the given list is being used as the trigger.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>flows:read</tt>\n<tt>lists:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_ids_for_flows_triggered_by_list.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(GetIdsForFlowsTriggeredByListNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] { "get_ids_for_flows_triggered_by_list",
                    "GET /api/lists/{id}/relationships/flow-triggers" });

    /**
     * Every instance wraps the same static NODE, so creating a factory builds nothing new.
     */
    public GetIdsForFlowsTriggeredByListNodeFactory() {
        super(NODE);
    }
}
