/*
 * Declares the "Get Images" node once, as a static definition. A configuration port goes in, and a
 * result table plus the same configuration come out, so nodes can be chained one after another.
 * Settings come from GetImagesNodeParameters. Configure and execute are both delegated to the
 * shared HttpRequestNodeModel. The keywords let users find the node by its operation id or by its
 * method and path.
 */
package com.bratavan.nodes.klaviyo.operation.getimages;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <code>DefaultNodeFactory</code> for the "Get Images" node.
 *
 */
public final class GetImagesNodeFactory extends DefaultNodeFactory {

    /**
     * Node built using simplified API.
     * <p>
     * See {@link DefaultNodeFactory} and {@link NodeBuilder} for documentation.
     * </p>
     */
    @SuppressWarnings("javadoc")
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Images") //
            .icon("../../node.png") //
            .shortDescription("Get Images") //
            .fullDescription("\t\t\t<p>Get all images in an account.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>\n<p><b>Scopes:</b>\n<tt>images:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_images.json\">OpenAPI Spec</a></p>\n") //
            .sinceVersion(5, 9, 0) //

            .ports(ports -> ports //

                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //

                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //

                    .addOutputPort("Configuration Output", """
                            Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).\
                            """, ConfigPortObject.TYPE)) //

            .model(model -> model //
                    .parametersClass(GetImagesNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //

            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_images", "GET /api/images") //
    ;

    /**
     * Constructor.
     */
    public GetImagesNodeFactory() {
        // Every instance reuses the single static NODE definition, so any change to ports,
        // descriptions or keywords must be made in that definition.
        super(NODE);
    }
}
