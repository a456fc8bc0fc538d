/*
 * Defines a node that sends a GET request to the templates listing endpoint. A single static node
 * definition holds its name, help text, ports and model, and the public constructor hands it to
 * the framework base class. The model reads its settings from GetTemplatesNodeParameters and
 * delegates configure and execute to the shared HttpRequestNodeModel handlers, so the request
 * itself is built from those parameters.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplates;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetTemplatesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. Port indices follow
     * the declaration order: configuration in, result table out, configuration out.
     */
    private static final DefaultNode NODE =
        DefaultNode
            .create() //
            .name("Get Templates") //
            .icon("../../node.png") //
            .shortDescription("Get Templates") //
            .fullDescription("""
                            <p>Get all templates in an account.</p>
                <p>Use <tt>additional-fields[template]=definition</tt> to include the full template
                definition for SYSTEM_DRAGGABLE templates.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                <p><b>Scopes:</b>
                <tt>templates:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_templates.json">OpenAPI Spec</a></p>
                """
            ) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                .addInputPort( //
                    "Configuration Input",
                    "Configuration data.",
                    ConfigPortObject.TYPE //
                ) //
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort( //
                    "Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE //
                ) //
            ) //
            .model(model -> model //
                .parametersClass(GetTemplatesNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Other).keywords("get_templates", "GET /api/templates");

    public GetTemplatesNodeFactory() {
        super(NODE);
    }
}
