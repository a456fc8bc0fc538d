/*
 * Declares a KNIME node that sends an HTTP DELETE for one web feed, identified by its ID. A single
 * node description is built once in a static field and passed to the framework's default factory.
 * Configure and execute are delegated to the shared HttpRequestNodeModel methods, using the
 * settings in DeleteWebFeedNodeParameters. Input and output ports carry the same configuration
 * type, which allows request nodes to be chained.
 */
package com.bratavan.nodes.klaviyo.operation.deletewebfeed;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Delete Web Feed node.
 */
@SuppressWarnings({"restriction"})
public final class DeleteWebFeedNodeFactory extends DefaultNodeFactory {
	
	// Built during class initialisation and shared by every factory instance. The keywords add the
	// operation identifier and the method with its path template, so either can be matched in node
	// search.
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Delete Web Feed") //
			.icon("../../node.png") //
			.shortDescription("Delete Web Feed") //
			.fullDescription("""
						<p>Delete the web feed with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>
			<p><b>Scopes:</b>
			<tt>web-feeds:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_web_feed.json">OpenAPI Spec</a></p>
			""") //
			.sinceVersion(5, 9, 0) //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE //
					)) //
			.model(model -> model //
					.parametersClass(DeleteWebFeedNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeType.Other) //
			.keywords("delete_web_feed", "DELETE /api/web-feeds/{id}");
	

    // Passes the shared description to DefaultNodeFactory and keeps no per-instance state.
    public DeleteWebFeedNodeFactory() {
        super(NODE);
    }

}
