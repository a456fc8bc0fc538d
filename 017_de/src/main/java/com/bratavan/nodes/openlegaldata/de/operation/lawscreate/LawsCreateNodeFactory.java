/*
 * Declares the Laws Create node. A static node description wires a configuration input, a result
 * table and a pass-through configuration output to LawsCreateNodeParameters, which turns the
 * dialog's JSON body into a POST request. Configure and execute are left to the shared
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawscreate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory class of the <em>Laws Create</em> node.
 * Result is mapped to a Standard table using JOLT.
 */
public final class LawsCreateNodeFactory extends DefaultNodeFactory {

	/**
	 * Created once at class load and shared by all factory instances. The keywords carry the
	 * operation id api_laws_create and POST /api/laws/ for search.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Laws Create") //
			.icon("../../node.png") //
			.shortDescription("Create a new law within a law book.") //
			.fullDescription("""
			The law book is resolved from book_code (uses latest revision by default).
			""") //
			.sinceVersion(5, 9, 0) //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
			.model(model -> model //
					.parametersClass(LawsCreateNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel::execute)) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords(new String[] {
					"api_laws_create",
					"POST /api/laws/"
			});

	/**
	 * Hands the shared description to DefaultNodeFactory.
	 */
	public LawsCreateNodeFactory() {
		super(NODE);
	}
}
