/*
 * Registers the Get Client Reviews node with KNIME by building one static node description with a
 * configuration input port, a result table and a pass-through configuration output. Configure and
 * execute are handed to the shared HTTP request model, which reads the request from
 * GetClientReviewsNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getclientreviews;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetClientReviewsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance, because the
     * description does not vary between nodes.
     */
    private static final DefaultNode NODE = createNode();

    private static DefaultNode createNode() {
        // The keywords hold the operation id and also the method with its path, so a search by
        // either one matches this node.
        return DefaultNode.create() //
            .name("Get Client Reviews") //
            .icon("../../node.png") //
            .shortDescription("Get Client Reviews") //
            .fullDescription("\t\t\t<p>Get all reviews. This endpoint is for client-side environments only, for server-side use, refer to https://developers.klaviyo.com/en/reference/get_reviews<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_client_reviews.json\">OpenAPI Spec</a></p>\n") //
            .sinceVersion(5, 9, 0) //
            .ports(p -> p //
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE)) //
            .model(m -> m //
                .parametersClass(GetClientReviewsNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_client_reviews", "GET /client/reviews");
    }

    /**
     * Passes the shared description to the default factory, which builds the node from it.
     */
    public GetClientReviewsNodeFactory() {
        super(NODE);
    }
}
