/*
 * Describes a KNIME node that lists an account's tags with a GET request, and exposes that
 * description through a factory. It uses the same port layout as the tag-group node: configuration
 * in, a result table out, and the configuration passed through unchanged for chaining. Configure
 * and execute go to HttpRequestNodeModel, which builds the call from GetTagsNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.gettags;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetTagsNodeFactory extends DefaultNodeFactory
{
    /**
     * Created once at class load and shared by every factory instance; the keywords match the
     * operation id and the method with its path.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Get Tags")
        .icon("../../node.png").shortDescription("Get Tags")
        .fullDescription("""
            \t\t\t<p>List all tags in an account.</p>
            <p>Tags can be filtered by <tt>name</tt>, and sorted by <tt>name</tt> or <tt>id</tt> in ascending or descending order.</p>
            <p>Returns a maximum of 50 tags per request, which can be paginated with
            <a href="https://developers.klaviyo.com/en/v2022-10-17/reference/api_overview#pagination">cursor-based pagination</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>tags:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_tags.json">OpenAPI Spec</a></p>
            """)//
        .sinceVersion(5, 9, 0)//
        .ports(p -> p
            .addInputPort("Configuration Input",
                "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(m -> m.parametersClass(GetTagsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other).keywords("get_tags", "GET /api/tags");

    /**
     * Hands the shared definition to DefaultNodeFactory, so every instance describes the same
     * node.
     */
    public GetTagsNodeFactory()
    {
        super(NODE);
    }
}
