/*
 * Declares the image lookup node as one static node definition passed to the DefaultNodeFactory
 * superclass. The definition wires a configuration input, a result table and a configuration
 * passthrough output, and delegates configure and execute to HttpRequestNodeModel. The request
 * settings and the response mapping come from GetImageNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getimage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetImageNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load; the keywords list the operation id alongside the HTTP method and
     * path it targets.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Image") //
            .icon("../../node.png") //
            .shortDescription("Get Image") //
            .fullDescription("""
\t\t\t<p>Get the image with the given image ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
<p><b>Scopes:</b>
<tt>images:read</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_image.json">OpenAPI Spec</a></p>
""")
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(GetImageNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_image", "GET /api/images/{id}");

    /**
     * Only forwards the shared static definition, so constructing many factories builds nothing
     * new.
     */
    public GetImageNodeFactory() {
        super(NODE);
    }

}
