/*
 * Defines the node that sends one POST to /api/segments. A single static DefaultNode holds the
 * whole definition: the display texts, a configuration input, a result table and a configuration
 * output. Its model hands configure and execute to the shared HttpRequestNodeModel handlers, which
 * read their request details from CreateSegmentNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.createsegment;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>Create a segment.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt><br/>Daily: <tt>100/d</tt></p>
<p><b>Scopes:</b>
<tt>segments:write</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_segment.json">OpenAPI Spec</a></p>
 */
public final class CreateSegmentNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance. The ports are declared
     * in the order input, result table, passthrough output. The keywords let users find the node
     * by its operation id or by its method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Create Segment")
        .icon("../../node.png")
        .shortDescription("Create Segment")
        .fullDescription("""
			<p>Create a segment.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt><br/>Daily: <tt>100/d</tt></p>
<p><b>Scopes:</b>
<tt>segments:write</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_segment.json">OpenAPI Spec</a></p>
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
            .parametersClass(CreateSegmentNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("create_segment", "POST /api/segments");

    @SuppressWarnings("javadoc")
    public CreateSegmentNodeFactory() {
        // The no-argument constructor only passes the shared definition up, so no per-instance
        // state is created here.
        super(NODE);
    }
}
