/*
 * Defines the "Get Template" node once, as a static descriptor: name, help text, ports, keywords
 * and model wiring. A configuration port comes in, and the result table plus a passthrough copy of
 * the configuration go out, so further request nodes can be chained. Configure and execute are
 * delegated to the shared HttpRequestNodeModel handlers, which use GetTemplateNodeParameters for
 * the request settings.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplate;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the "Get Template" operation node.
 *
 */
public final class GetTemplateNodeFactory extends DefaultNodeFactory {

    /**
     * The node instance.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Template") //
        .icon("../../node.png") //
        .shortDescription("Get Template") //
        .fullDescription("""
            \t\t\t<p>Get a template with the given template ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
            <p><b>Scopes:</b>
            <tt>templates:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_template.json">OpenAPI Spec</a></p>
            """) //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input",
                "Configuration data.",
                    ConfigPortObject.TYPE) //
            .addOutputTable("Result", 
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(GetTemplateNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_template", "GET /api/templates/{id}");

    /**
     * Constructor.
     */
    public GetTemplateNodeFactory() {
        // All instances pass the one shared static descriptor to DefaultNodeFactory, so the
        // definition is built only once for the class.
        super(NODE);
    }
}
