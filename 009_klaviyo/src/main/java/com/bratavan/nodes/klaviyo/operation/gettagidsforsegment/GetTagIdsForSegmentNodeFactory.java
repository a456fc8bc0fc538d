/*
 * Declares a node that looks up the tag IDs of one segment; its keywords name the endpoint GET
 * /api/segments/{id}/relationships/tags. The node definition is built once into a static
 * DefaultNode and passed to the superclass. Configuration and execution are delegated to the
 * shared HttpRequestNodeModel methods. GetTagIdsForSegmentNodeParameters supplies the
 * endpoint-specific settings and request description. The configuration port object is passed
 * through unchanged next to the result table for chaining.
 */
package com.bratavan.nodes.klaviyo.operation.gettagidsforsegment;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetTagIdsForSegmentNodeFactory extends DefaultNodeFactory {

    /**
     * Static and immutable after class load, shared by every factory instance. Port order follows
     * the call order: configuration in, result table out, configuration out.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create() //
                .name("Get Tag Ids for Segment") //
                .icon("../../node.png") //
                .shortDescription("Get Tag IDs for Segment") //
                .fullDescription("""
                        \t\t\t<p>If <tt>related_resource</tt> is <tt>tags</tt>, returns the tag IDs of all tags associated with the given segment ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                        <p><b>Scopes:</b>
                        <tt>segments:read</tt>
                        <tt>tags:read</tt></p>
                        <p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_tag_ids_for_segment.json\">OpenAPI Spec</a></p>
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
                    .parametersClass(GetTagIdsForSegmentNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
                .nodeType(NodeFactory.NodeType.Other) //
                .keywords(new String[] {
                    "get_tag_ids_for_segment", //
                    "GET /api/segments/{id}/relationships/tags" //
                });

    /**
     * Passes the prebuilt NODE to DefaultNodeFactory; nothing is created per instance.
     */
    public GetTagIdsForSegmentNodeFactory() {
        super(NODE);
    }
}
