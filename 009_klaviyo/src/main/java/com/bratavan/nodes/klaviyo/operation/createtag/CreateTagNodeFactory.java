/*
 * Defines the node that sends one POST to /api/tags. A single static DefaultNode holds the whole
 * definition: the display texts, a configuration input, a result table and a configuration output
 * passed through for chaining. Its model hands configure and execute to the shared
 * HttpRequestNodeModel handlers, which read the request details from CreateTagNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.createtag;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>Create a tag. An account cannot have more than <b>500</b> unique tags.</p>
<p>A tag belongs to a single tag group. If <tt>relationships.tag-group.data.id</tt> is not specified,
the tag is added to the account's default tag group.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
<p><b>Scopes:</b>
<tt>tags:read</tt>
<tt>tags:write</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_tag.json">OpenAPI Spec</a></p>
 */
public final class CreateTagNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and reused by every factory instance. The full description
     * tells users that a tag goes to the default tag group unless the body names one. The keywords
     * let users find the node by operation id or by method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Create Tag")
        .icon("../../node.png")
        .shortDescription("Create Tag")
        .fullDescription("""
			<p>Create a tag. An account cannot have more than <b>500</b> unique tags.</p>
<p>A tag belongs to a single tag group. If <tt>relationships.tag-group.data.id</tt> is not specified,
the tag is added to the account's default tag group.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
<p><b>Scopes:</b>
<tt>tags:read</tt>
<tt>tags:write</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_tag.json">OpenAPI Spec</a></p>
""")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
        	.addInputPort("Configuration Input",
        		"Configuration data.",
                ConfigPortObject.TYPE)
        	.addOutputTable("Result",
        		"Result of the request depending on the selected <b>Result Format</b>.")
        	.addOutputPort("Configuration Output",
        		"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
        		ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(CreateTagNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("create_tag", "POST /api/tags");

    @SuppressWarnings("javadoc")
    public CreateTagNodeFactory() {
        // The no-argument constructor only passes the shared definition up, so nothing is built
        // per instance.
        super(NODE);
    }
}
