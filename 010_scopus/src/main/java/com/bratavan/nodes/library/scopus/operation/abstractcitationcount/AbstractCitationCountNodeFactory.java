/*
 * Registers the KNIME node for GET /abstract/citation-count by building one DefaultNode
 * description that the public constructor hands to DefaultNodeFactory. The model wires
 * AbstractCitationCountNodeParameters as the settings class and delegates configure and execute to
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.library.scopus.operation.abstractcitationcount;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * KNIME node factory.
 */
public final class AbstractCitationCountNodeFactory extends DefaultNodeFactory {
	/**
	 * Port order is one configuration input, one result table, then a configuration output of the
	 * same port type as the input, which the port text describes as a passthrough for chaining
	 * nodes.
	 */
	private static final DefaultNode NODE = //
			DefaultNode.create() //
					.name("Abstract Citation Count") //
					.icon("../../node.png") //
					.shortDescription("Citation count badge or metadata for one or more abstracts\n") //
					.fullDescription("\t\t\t" //
							+ "Returns citation count data for one or more documents identified by\n" //
							+ "scopus_id, doi, pii, or pubmed_id. Supports image (JPEG badge),\n" //
							+ "JSON, XML, and HTML response formats.\n") //
					.sinceVersion(5, 12, 0) //
					.ports(ports -> ports //
							.addInputPort( //
									"Configuration Input", //
									"Configuration data.", //
									ConfigPortObject.TYPE //
							) //
							.addOutputTable( //
									"Result", //
									"Result of the request depending on the selected <b>Result Format</b>." //
							) //
							.addOutputPort( //
									"Configuration Output", //
									"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
									ConfigPortObject.TYPE //
							)) //
					.model(model -> model //
							.parametersClass(AbstractCitationCountNodeParameters.class) //
							.configure(HttpRequestNodeModel::configure) //
							.execute(HttpRequestNodeModel::execute) //
					)
					.nodeType(NodeFactory.NodeType.Other).keywords("abstractCitationCount", "GET /abstract/citation-count");

	/**
	 * Takes no arguments, passing the static NODE definition to the superclass.
	 */
	public AbstractCitationCountNodeFactory() {
		super(NODE);
	}
}
