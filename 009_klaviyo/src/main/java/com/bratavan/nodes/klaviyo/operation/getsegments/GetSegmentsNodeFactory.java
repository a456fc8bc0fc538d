/*
 * Defines the node that lists segments through the GET /api/segments operation. A static builder
 * assembles the node's name, description, ports and model once, and the factory passes that single
 * description to its superclass. Configuration and execution are delegated to the shared HTTP
 * request model, which is given this package's parameters class to read the dialog settings from.
 */
package com.bratavan.nodes.klaviyo.operation.getsegments;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetSegmentsNodeFactory extends DefaultNodeFactory {

    public GetSegmentsNodeFactory() {
        // NODE is already built at this point because static initializers run before any
        // constructor, even though the field is declared below.
        super(NODE);
    }

	private static final DefaultNode NODE = createNode();

    /**
     * The ports are ordered configuration in, result table, configuration out; the last is
     * described as a passthrough of the input so requests can be chained.
     */
    private static DefaultNode createNode() {
        return DefaultNode.create()
            .name("Get Segments")
            .icon("../../node.png")
            .shortDescription("Get Segments")
            .fullDescription("""
                			<p>Get all segments in an account.</p>
                <p>Filter to request a subset of all segments. Segments can be filtered by <tt>name</tt>, <tt>created</tt>, and <tt>updated</tt> fields.</p>
                <p>Returns a maximum of 10 results per page.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                <p><b>Scopes:</b>
                <tt>segments:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_segments.json">OpenAPI Spec</a></p>
                """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
			    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
				.addOutputPort("Configuration Output", """
				    Configuration data (this is the same as the input port; \
				    it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE)
            )
			.model(model -> model
				.parametersClass(GetSegmentsNodeParameters.class)
				.configure(HttpRequestNodeModel::configure)

				.execute(HttpRequestNodeModel::execute)
			)
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] { "get_segments", "GET /api/segments" });
    }
}
