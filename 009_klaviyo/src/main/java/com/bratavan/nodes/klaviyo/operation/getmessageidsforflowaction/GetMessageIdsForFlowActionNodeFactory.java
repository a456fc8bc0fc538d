/*
 * Registers a KNIME node that sends a GET request for the flow-message relationships of one flow
 * action. A single static definition is built when the class loads. It connects a configuration
 * input port to a result table and a configuration passthrough port. It hands configure and
 * execute to shared HttpRequestNodeModel methods, which take their settings from
 * GetMessageIdsForFlowActionNodeParameters, including the optional filter, paging and sort values.
 */
package com.bratavan.nodes.klaviyo.operation.getmessageidsforflowaction;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class GetMessageIdsForFlowActionNodeFactory extends DefaultNodeFactory {

	/**
	 * Every factory instance shares this one definition. The keywords pair the operation ID with
	 * its HTTP route, so a search for either finds the node.
	 */
	private static final DefaultNode NODE = DefaultNode
			.create()
			.name("Get Message Ids for Flow Action")
			.icon("../../node.png")
			.shortDescription("Get Message IDs for Flow Action")
			.fullDescription("""
					\t\t\t<p>Get all relationships for flow messages associated with the given flow action ID.</p>
					<p>Returns a maximum of 50 flow message relationships per request, which can be paginated with cursor-based pagination.<br/>\
					<br/>\
					<i>Rate limits</i>:<br/>\
					Burst: <tt>3/s</tt><br/>\
					Steady: <tt>60/m</tt>\
					</p>
					<p><b>Scopes:</b>
					<tt>flows:read</tt></p>
					<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_message_ids_for_flow_action.json">OpenAPI Spec</a></p>
					""")
			.sinceVersion(5, 9, 0)
			.ports(p -> p
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output", """
							Configuration data (this is the same as the input port; it is provided as passthrough for\
							 sequentially chaining nodes to declutter your workflow connections).\
							""", ConfigPortObject.TYPE)
			)
			.model(m -> m
					.parametersClass(GetMessageIdsForFlowActionNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute)
			)
			.keywords("get_message_ids_for_flow_action", "GET /api/flow-actions/{id}/relationships/flow-messages")
			.nodeType(NodeFactory.NodeType.Other)
			;

	/**
	 * Only passes the prebuilt static definition to the base class; nothing is built per instance.
	 */
	public GetMessageIdsForFlowActionNodeFactory() {
		super(NODE);
	}
}
