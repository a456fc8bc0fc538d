/*
 * Describes a KNIME node that sends a GET request for the tag IDs of one tag group, and exposes
 * that description through a factory. The node reads configuration from its input port, writes the
 * response as a table, and hands the same configuration on through a second output so calls can be
 * chained. Configure and execute are delegated to HttpRequestNodeModel, which works from the
 * settings in GetTagIdsForTagGroupNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.gettagidsfortaggroup;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetTagIdsForTagGroupNodeFactory extends DefaultNodeFactory
{
    /**
     * Built once when the class loads and shared by every factory instance; the keywords let the
     * node be found by its operation id or by its method and path.
     */
    private static final DefaultNode NODE =
        DefaultNode.create().name("Get Tag Ids for Tag Group")
            .icon("../../node.png").shortDescription("Get Tag IDs for Tag Group")
            .fullDescription("""
                \t\t\t<p>Returns the tag IDs of all tags inside the given tag group.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                <p><b>Scopes:</b>
                <tt>tags:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_tag_ids_for_tag_group.json">OpenAPI Spec</a></p>
                """)//
            .sinceVersion(5, 9, 0)//
            .ports(p -> p
                .addInputPort("Configuration Input",
                    "Configuration data.",
                    ConfigPortObject.TYPE)
                .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE))
            .model(m -> m.parametersClass(GetTagIdsForTagGroupNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_tag_ids_for_tag_group",
                "GET /api/tag-groups/{id}/relationships/tags");

    /**
     * Passes the shared definition to DefaultNodeFactory, so each instance describes an identical
     * node.
     */
    public GetTagIdsForTagGroupNodeFactory()
    {
        super(NODE);
    }
}
