/*
 * Defines a KNIME node that sends a PATCH request to /api/flow-actions/{id} to update a flow
 * action, built once as a static DefaultNode definition. The node reads a configuration port and
 * emits a result table. It also passes the same configuration through on a second output so nodes
 * can be chained. Settings come from UpdateFlowActionNodeParameters, and configure and execute are
 * delegated to the shared HttpRequestNodeModel, which turns those parameters into the request.
 */
package com.bratavan.nodes.klaviyo.operation.updateflowaction;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Update Flow Action operation.
 */
@SuppressWarnings({ "restriction", "nls" })
public final class UpdateFlowActionNodeFactory extends DefaultNodeFactory {

	/*
	 * ============================================================
	 * === NODE DEFINITION ========================================
	 * ============================================================
	 */

	private static final DefaultNode NODE = DefaultNode.create()
			.name("Update Flow Action")
			.icon("../../node.png")
			.shortDescription("Update Flow Action")
			.fullDescription("""
							\t\t\t<p>Update a flow action.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
							<p><b>Scopes:</b>
							<tt>flows:write</tt></p>
							<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/update_flow_action.json">OpenAPI Spec</a></p>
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
							ConfigPortObject.TYPE))
			.model(model -> model
					.parametersClass(UpdateFlowActionNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("update_flow_action", "PATCH /api/flow-actions/{id}");

	// The framework creates the factory through this no-argument constructor, and every instance
	// hands over the same static NODE definition. To change ports, descriptions or keywords, edit
	// that one builder chain.
	public UpdateFlowActionNodeFactory() {
		super(NODE);
	}

}
