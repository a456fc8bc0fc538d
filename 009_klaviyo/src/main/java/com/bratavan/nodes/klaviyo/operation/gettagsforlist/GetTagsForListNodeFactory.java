/*
 * Registers a workflow node that fetches the tags of one list. A single static DefaultNode
 * definition holds the node's name, description, ports and wiring, and the no-arg constructor
 * hands it to DefaultNodeFactory. Configure and execute are delegated to the shared
 * HttpRequestNodeModel handlers, and GetTagsForListNodeParameters supplies the request details.
 */
package com.bratavan.nodes.klaviyo.operation.gettagsforlist;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetTagsForListNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The configuration port
     * type appears on the input and on the second output, so the incoming configuration can be
     * chained straight into the next node. The table output carries the mapped response.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Tags for List")
            .icon("../../node.png")
            .shortDescription("Get Tags for List")
            .fullDescription("""
\t\t\t<p>Return all tags associated with the given list ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
<p><b>Scopes:</b>
<tt>lists:read</tt>
<tt>tags:read</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_tags_for_list.json">OpenAPI Spec</a></p>
""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(GetTagsForListNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_tags_for_list", "GET /api/lists/{id}/tags");

	/**
	 * Create a new instance of this node factory.
	 */
	public GetTagsForListNodeFactory() {
		super(NODE);
	}

}
