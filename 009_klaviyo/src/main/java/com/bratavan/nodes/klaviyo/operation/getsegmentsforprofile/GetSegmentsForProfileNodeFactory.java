/*
 * Declares the node that reads the segment memberships of one profile as a single static
 * description handed to the framework's default factory. The description sets the node's name,
 * help text and ports. It ties the node to GetSegmentsForProfileNodeParameters for its settings
 * and to the shared HttpRequestNodeModel configure and execute handlers, so everything specific to
 * this operation lives in the parameters class.
 */
package com.bratavan.nodes.klaviyo.operation.getsegmentsforprofile;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Get Segments for Profile" {@link DefaultNode}.
 *
 */
public final class GetSegmentsForProfileNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The configuration port
     * appears both as input and as an output described as a passthrough, so request nodes can be
     * chained on one configuration connection. The keywords repeat the operation id and the method
     * and path that the parameters class builds.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Segments for Profile") //
        .icon("../../node.png") //
        .shortDescription("Get Segments for Profile") //
        .fullDescription("""
            \t\t\t<p>Get segment memberships for a profile with the given profile ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>profiles:read</tt>
            <tt>segments:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_segments_for_profile.json">OpenAPI Spec</a></p>
            """) //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.",
                ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE)) //
        .model(
            model -> model //
                .parametersClass(GetSegmentsForProfileNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_segments_for_profile", "GET /api/profiles/{id}/segments");

    /**
     * Constructor for {@link GetSegmentsForProfileNodeFactory}.
     */
    public GetSegmentsForProfileNodeFactory() {
        super(NODE);
    }

}
