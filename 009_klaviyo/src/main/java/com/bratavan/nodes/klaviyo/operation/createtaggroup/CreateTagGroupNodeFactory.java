/*
 * Declares a KNIME node that sends a POST to the tag-groups endpoint, defined entirely through one
 * static DefaultNode. The definition names CreateTagGroupNodeParameters as its settings class and
 * hands configure and execute to the shared HttpRequestNodeModel methods, so the actual request is
 * built from those parameters at run time. One configuration port comes in, and the node emits a
 * result table plus the same configuration object on a second output so that several such nodes
 * can be chained in sequence.
 */
package com.bratavan.nodes.klaviyo.operation.createtaggroup;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory class for the Create Tag Group node
 */
public final class CreateTagGroupNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; ports are declared as
     * configuration in, result table, then configuration passthrough, and the keywords carry the
     * operation id and the method plus path for search.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Create Tag Group")
        .icon("../../node.png")
        .shortDescription("Create Tag Group")
        .fullDescription("""
			\t\t\t<p>Create a tag group. An account cannot have more than <b>50</b> unique tag groups.</p>
			<p>If <tt>exclusive</tt> is not specified <tt>true</tt> or <tt>false</tt>, the tag group defaults to non-exclusive.</p>
			<p>If a tag group is non-exclusive, any given related resource (campaign, flow, etc.)
			can be linked to multiple tags from that tag group.
			If a tag group is exclusive, any given related resource can only be linked to one tag from that tag group.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			<p><b>Scopes:</b>
			<tt>tags:read</tt>
			<tt>tags:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_tag_group.json">OpenAPI Spec</a></p>
			""")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(CreateTagGroupNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("create_tag_group", "POST /api/tag-groups");

    /**
     * Passes the shared static definition to DefaultNodeFactory, so every instance describes the
     * same node and holds no state of its own.
     */
    public CreateTagGroupNodeFactory() {
        super(NODE);
    }
}
