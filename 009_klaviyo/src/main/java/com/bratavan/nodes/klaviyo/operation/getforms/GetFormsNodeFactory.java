/*
 * Registers the node that lists all forms in an account. It follows the same shape as the other
 * operation factories: one static DefaultNode definition, passed to DefaultNodeFactory by the
 * constructor. Its configure and execute steps are the shared HttpRequestNodeModel methods, and
 * every request detail comes from GetFormsNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getforms;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory for the "GetForms" node.
 *
 */
@SuppressWarnings({"restriction", "java:S110"})
public final class GetFormsNodeFactory extends DefaultNodeFactory {

    // The ports declare one configuration input and two outputs: the result table first, then a
    // configuration output of the same port type as the input. The keywords carry the operation id
    // and the GET route.
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Forms") //
            .icon("../../node.png") //
            .shortDescription("Get Forms") //
            .fullDescription("\t\t\t<p>Get all forms in an account.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>forms:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_forms.json\">OpenAPI Spec</a></p>\n") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model.parametersClass(GetFormsNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[]{"get_forms", "GET /api/forms"});

    // Hands the shared static definition to the superclass. No per-instance state is kept.
    public GetFormsNodeFactory() {
        super(NODE);
    }
}
