/*
 * Defines the node that finds which form a given form version belongs to. One static DefaultNode
 * definition is built once when the class loads, and the no-argument constructor hands it to
 * DefaultNodeFactory. The node takes a configuration port in and emits a result table plus a
 * configuration port. Configure and execute go to the static HttpRequestNodeModel methods, which
 * read their settings through GetFormIdForFormVersionNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getformidforformversion;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory for the "GetFormIdForFormVersion" node.
 *
 */
@SuppressWarnings({"restriction", "java:S110"})
public final class GetFormIdForFormVersionNodeFactory extends DefaultNodeFactory {

    // Every factory instance shares this single definition. The keywords repeat the operation id
    // and the HTTP route with its id placeholder. The description HTML gives users the burst and
    // steady rate limits and the read scope the call needs.
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Form Id for Form Version") //
            .icon("../../node.png") //
            .shortDescription("Get Form ID for Form Version") //
            .fullDescription("\t\t\t<p>Get the ID of the form associated with the given form version.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>forms:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_form_id_for_form_version.json\">OpenAPI Spec</a></p>\n") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model.parametersClass(GetFormIdForFormVersionNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[]{"get_form_id_for_form_version", "GET /api/form-versions/{id}/relationships/form"});

    // Passes the shared static definition to the superclass. The factory holds no state of its
    // own.
    public GetFormIdForFormVersionNodeFactory() {
        super(NODE);
    }
}
