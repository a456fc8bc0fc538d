/*
 * Defines the node that fetches one event by its ID over HTTP. A single static node definition
 * wires a configuration input port to a result table and a passthrough configuration output.
 * Settings come from GetEventNodeParameters, and both configure and execute are delegated to the
 * shared HttpRequestNodeModel static methods. As a result, no request logic lives in the factory.
 */
package com.bratavan.nodes.klaviyo.operation.getevent;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Factory class for the "Get Event" node.
 */
public final class GetEventNodeFactory extends DefaultNodeFactory {

	private static final DefaultNode NODE = DefaultNode.create()
			.name("Get Event")
			.icon("../../node.png")
			.shortDescription("Get Event")
			.fullDescription("""
					\t\t\t<p>Get an event with the given event ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
					<p><b>Scopes:</b>
					<tt>events:read</tt></p>
					<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_event.json">OpenAPI Spec</a></p>
					"""
			)
			.sinceVersion(5, 9, 0)
			.ports(p -> p.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
			)
			.model(model -> model
					.parametersClass(GetEventNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute)
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("get_event", "GET /api/events/{id}");

	/**
	 * Every factory instance hands the same static definition to the superclass, so port or
	 * description changes made in NODE apply to all instances.
	 */
	public GetEventNodeFactory() {
		super(NODE);
	}
}
