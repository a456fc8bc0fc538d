/*
 * Declares the KNIME node that lists cities from the /api/cities/ endpoint, with optional
 * filtering by state id or state slug. The node description is built once in a static field and
 * passed to DefaultNodeFactory by the constructor. Its settings live in CitiesListNodeParameters,
 * and its configure and execute steps are the shared HttpRequestNodeModel methods, so no request
 * logic is written here.
 */
package com.bratavan.nodes.openlegaldata.de.operation.citieslist;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CitiesListNodeFactory extends DefaultNodeFactory {

	/**
	 * The configuration port is both the first input and the last output, so several request nodes
	 * can be chained on one configuration.
	 */
	private static final DefaultNode NODE = //
			DefaultNode //
					.create() //
					.name("Cities List") //
					.icon("../../node.png") //
					.shortDescription("Cities (read-only).") //
					.fullDescription("""
							Filter by <tt>state_id</tt> or <tt>state__slug</tt>.
							""") //
					.sinceVersion(5, 9, 0) //
					.ports(ports -> ports //
							.addInputPort("Configuration Input", "Configuration data.",
									ConfigPortObject.TYPE) //
							.addOutputTable("Result",
									"Result of the request depending on the selected <b>Result Format</b>.") //
							.addOutputPort("Configuration Output",
									"Configuration data (this is the same as the input port; it is provided as"
											+ " passthrough for sequentially chaining nodes to declutter your"
											+ " workflow connections).",
									ConfigPortObject.TYPE)) //
					.model(model -> model //
							.parametersClass(CitiesListNodeParameters.class) //
							.configure(HttpRequestNodeModel::configure) //
							.execute(HttpRequestNodeModel::execute)) //
					.nodeType(NodeFactory.NodeType.Other).keywords("api_cities_list", "GET /api/cities/") //
	;

	public CitiesListNodeFactory() {
		super(NODE);
	}
}
