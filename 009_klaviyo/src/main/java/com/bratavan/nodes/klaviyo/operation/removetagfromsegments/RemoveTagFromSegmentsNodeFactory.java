/*
 * Declares the workflow node that removes a tag's links to segments through the Klaviyo API. It
 * builds one static node description and hands it to the framework factory. The description joins
 * a configuration input port to a result table and a passthrough configuration output. Configure
 * and execute go to the shared HTTP request model, which takes the request from
 * RemoveTagFromSegmentsNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.removetagfromsegments;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the "Remove Tag From Segments" node.
 * 
 */
public final class RemoveTagFromSegmentsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold both
     * the operation id and the HTTP method with path, so a search for either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Remove Tag From Segments")
        .icon("../../node.png")
        .shortDescription("Remove Tag from Segments")
        .fullDescription("""
            			<p>Remove a tag's association with one or more segments.</p>
            <p>Use the request body to pass in the ID(s) of the segments(s) whose association with the tag
            will be removed.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>segments:write</tt>
            <tt>tags:write</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/remove_tag_from_segments.json">OpenAPI Spec</a></p>
            			""")
        .sinceVersion(5, 9, 0)        
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", """
                Configuration data (this is the same as the input port; it is provided as\
                 passthrough for sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(RemoveTagFromSegmentsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("remove_tag_from_segments", "DELETE /api/tags/{id}/relationships/segments");

	/**
	 * Constructor.
	 */
	public RemoveTagFromSegmentsNodeFactory() {
		// Passing the prebuilt description is all the factory does, so no instance holds state of
		// its own.
		super(NODE);
	}

}
