/*
 * Defines a node that sends a PATCH request to the image endpoint. The whole description is built
 * once as the static NODE and handed to the DefaultNodeFactory constructor. The node reads a
 * configuration port, writes a result table, and exposes a second configuration port described as
 * a passthrough for chaining. Settings come from UpdateImageNodeParameters. Configure and execute
 * are delegated to the shared HttpRequestNodeModel methods, so the node differs from sibling
 * request nodes only in its parameters and metadata.
 */
package com.bratavan.nodes.klaviyo.operation.updateimage;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>Update the image with the given image ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
<p><b>Scopes:</b>
<tt>images:write</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_image.json">OpenAPI Spec</a></p>
 */
public final class UpdateImageNodeFactory extends DefaultNodeFactory {

	/**
	 * Built in a static initializer, so every factory instance shares one node description. The
	 * keywords let the node be found by operation id or by HTTP route.
	 */
	private static final DefaultNode NODE = //
			DefaultNode.create() //
					.name("Update Image") //
					.icon("../../node.png") //
					.shortDescription("Update Image") //
					.fullDescription("""
\t\t\t<p>Update the image with the given image ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
<p><b>Scopes:</b>
<tt>images:write</tt></p>
<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_image.json">OpenAPI Spec</a></p>
""") //
					.sinceVersion(5, 9, 0) //
					.ports(ports -> ports //
							.addInputPort("Configuration Input",
									"Configuration data.",
									ConfigPortObject.TYPE)
							.addOutputTable("Result",
									"Result of the request depending on the selected <b>Result Format</b>.")
							.addOutputPort("Configuration Output",
									"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
									ConfigPortObject.TYPE)) //
					.model(model -> model //
							.parametersClass(UpdateImageNodeParameters.class) //
							.configure(HttpRequestNodeModel::configure) //
							.execute(HttpRequestNodeModel::execute)) //
					.nodeType(NodeFactory.NodeType.Other) //
					.keywords("update_image", "PATCH /api/images/{id}"); //
					

	/**
	 * Creates a new instance.
	 */
	public UpdateImageNodeFactory() {
		super(NODE);
	}

}
