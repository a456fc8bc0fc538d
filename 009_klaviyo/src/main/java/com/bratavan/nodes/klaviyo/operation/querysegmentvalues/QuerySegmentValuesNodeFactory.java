/*
 * Declares the node that sends a POST to the segment values report path. One static node
 * description is built when the class loads and handed to the framework base class. It wires a
 * configuration input port, a result table, and a configuration output that passes the input
 * through. Configure and execute are routed to the shared HTTP request model, which works from
 * QuerySegmentValuesNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.querysegmentvalues;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <p>This is the node factory.</p>
 */
public final class QuerySegmentValuesNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once and shared by every factory instance. The keywords repeat the operation id and
	 * the method and path that the parameters class sends, so a search for either finds the node.
	 */
	private static final DefaultNode NODE = //
			DefaultNode.create().name("Query Segment Values") //
					.icon("../../node.png") //
					.shortDescription("Query Segment Values") //
					.fullDescription("""
							\t\t\t<p>Returns the requested segment analytics values data.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>2/m</tt><br/>Daily: <tt>225/d</tt></p>
							<p><b>Scopes:</b>
							<tt>segments:read</tt></p>
							<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/query_segment_values.json">OpenAPI Spec</a></p>
							""") //
					.sinceVersion(5, 9, 0) //
					.ports(ports -> ports //
							.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
							.addOutputTable("Result",
									"Result of the request depending on the selected <b>Result Format</b>.") //
							.addOutputPort("Configuration Output",
									"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
									ConfigPortObject.TYPE)) //
					.model(model -> model //
							.parametersClass(QuerySegmentValuesNodeParameters.class) //
							.configure(HttpRequestNodeModel::configure) //
							.execute(HttpRequestNodeModel::execute)) //
					.nodeType(NodeFactory.NodeType.Other) //
					.keywords("query_segment_values", "POST /api/segment-values-reports");

	/**
	 * Hands the prebuilt static description to the base class, so construction builds nothing new.
	 */
	public QuerySegmentValuesNodeFactory() {
		super(NODE);
	}

}
