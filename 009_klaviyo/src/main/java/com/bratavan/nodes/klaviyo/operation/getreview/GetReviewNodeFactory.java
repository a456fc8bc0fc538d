/*
 * Declares a node that fetches a single review by its ID. The static definition wires a
 * configuration input port to a result table and a passthrough configuration output. It binds the
 * parameters class that backs the dialog and hands both configure and execute to the shared HTTP
 * request model, which gets the request details from those parameters.
 */
package com.bratavan.nodes.klaviyo.operation.getreview;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * "Get Review" Node.
 *
 */
@SuppressWarnings("restriction")
public final class GetReviewNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by every factory instance. The configuration output port has the same
     * type as the input port, so nodes of this family can be chained. The keywords make both the
     * operation id and the HTTP route searchable.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Review")
            .icon("../../node.png")
            .shortDescription("Get Review")
            .fullDescription("""
        			<p>Get the review with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
        <p><b>Scopes:</b>
        <tt>reviews:read</tt></p>
        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_review.json">OpenAPI Spec</a></p>
        """)
            .sinceVersion(5, 9, 0)
            .ports(p -> p
                    .addInputPort("Configuration Input", "Configuration data.",  ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",  ConfigPortObject.TYPE))
            .model(m -> m
                    .parametersClass(GetReviewNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_review", "GET /api/reviews/{id}");

    public GetReviewNodeFactory() {
        super(NODE);
    }
}
