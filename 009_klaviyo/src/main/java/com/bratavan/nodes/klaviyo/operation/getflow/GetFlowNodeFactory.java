/*
 * Defines the KNIME node that fetches a single Klaviyo flow by ID, using the same declarative
 * pattern as the other operation factories: a static DefaultNode holding name, description, ports
 * and model wiring is passed to DefaultNodeFactory. Configuration enters and leaves through
 * ConfigPortObject ports. The request itself runs in HttpRequestNodeModel's configure and execute
 * methods, parameterized by GetFlowNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getflow;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetFlowNodeFactory extends DefaultNodeFactory {
    /**
     * The keywords list the operation name and the HTTP method with its path template, where {id}
     * is the flow ID the description refers to.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Get Flow").icon("../../node.png")
            .shortDescription("Get Flow")
            .fullDescription("\t\t\t<p>Get a flow with the given flow ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>flows:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_flow.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(GetFlowNodeParameters.class)
            .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other).keywords(new String[]{"get_flow", "GET /api/flows/{id}"});

    public GetFlowNodeFactory() {
        super(NODE);
    }
}
