/*
 * Declares the Create Client Review node for KNIME. A static description holds the node's ports,
 * texts, parameter class and search keywords, and the constructor hands it to the base factory.
 * The request itself is produced by CreateClientReviewNodeParameters and run by the shared
 * HttpRequestNodeModel methods.
 */
package com.bratavan.nodes.klaviyo.operation.createclientreview;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The framework instantiates this factory to create the node, and all of its behaviour comes from
 * the description passed to the base class.
 */
public final class CreateClientReviewNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. Configure and execute
     * are references to HttpRequestNodeModel, so this node differs from its sibling operations
     * only through its parameters class and its texts.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Create Client Review")
        .icon("../../node.png")
        .shortDescription("Create Client Review")
        .fullDescription("""
            \t\t\t<p>Create a review with the given ID. This endpoint is for client-side environments only.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_client_review.json">OpenAPI Spec</a></p>
            """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model //
            .parametersClass(CreateClientReviewNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("create_client_review", "POST /client/reviews");

    /**
     * Passes the shared description to the base factory; the instance keeps no state of its own.
     */
    public CreateClientReviewNodeFactory() {
        super(NODE);
    }
}
