/*
 * Declares a KNIME node that sends an HTTP DELETE for one universal content item, identified by
 * its ID. A single node description is built once in a static field and handed to the framework's
 * default factory. Configure and execute are delegated to the shared HttpRequestNodeModel methods,
 * which work from the settings in DeleteUniversalContentNodeParameters. The output port carries
 * the same configuration type as the input, so several request nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.deleteuniversalcontent;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Delete Universal Content node.
 */
@SuppressWarnings({"restriction"})
public final class DeleteUniversalContentNodeFactory extends DefaultNodeFactory {
	
	// Built during class initialisation, so every factory instance shares this one description.
	// The keywords add the operation identifier and the method with its path template, so the node
	// can be matched by either when searching.
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Delete Universal Content") //
			.icon("../../node.png") //
			.shortDescription("Delete Universal Content") //
			.fullDescription("""
						<p>Delete the universal content with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
			<p><b>Scopes:</b>
			<tt>templates:write</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/delete_universal_content.json">OpenAPI Spec</a></p>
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
					.parametersClass(DeleteUniversalContentNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeType.Other) //
			.keywords("delete_universal_content", "DELETE /api/template-universal-content/{id}");
	

    // Passes the shared description to DefaultNodeFactory and creates no per-instance state.
    public DeleteUniversalContentNodeFactory() {
        super(NODE);
    }

}
