/*
 * Declares a node that looks up the tag IDs of one list; its keywords name the endpoint GET
 * /api/lists/{id}/relationships/tags. The whole node definition is assembled once into a static
 * DefaultNode and handed to the superclass. Configure and execute are shared HttpRequestNodeModel
 * methods, so the list-specific settings and request shape come from
 * GetTagIdsForListNodeParameters. A configuration object enters and leaves unchanged beside the
 * result table, so several such nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.gettagidsforlist;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetTagIdsForListNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every instance of this factory. The order of the port
     * calls sets the port order: configuration input, result table output, then configuration
     * pass-through output.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create() //
                .name("Get Tag Ids for List") //
                .icon("../../node.png") //
                .shortDescription("Get Tag IDs for List") //
                .fullDescription("""
                        \t\t\t<p>Return all tags associated with the given list ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                        <p><b>Scopes:</b>
                        <tt>lists:read</tt>
                        <tt>tags:read</tt></p>
                        <p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_tag_ids_for_list.json\">OpenAPI Spec</a></p>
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
                    .parametersClass(GetTagIdsForListNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
                .nodeType(NodeFactory.NodeType.Other) //
                .keywords(new String[] {
                    "get_tag_ids_for_list", //
                    "GET /api/lists/{id}/relationships/tags" //
                });

    /**
     * Hands the shared NODE definition to DefaultNodeFactory, so no per-instance setup happens
     * here.
     */
    public GetTagIdsForListNodeFactory() {
        super(NODE);
    }
}
