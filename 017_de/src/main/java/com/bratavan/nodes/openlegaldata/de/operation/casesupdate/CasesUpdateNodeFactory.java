/*
 * Declares the Cases Update node once, as a static DefaultNode with a configuration input, a
 * result table and a pass-through configuration output. Its settings class is
 * CasesUpdateNodeParameters, and configure and execute are delegated to HttpRequestNodeModel. The
 * keywords link it to PUT /api/cases/{id}/.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesupdate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory of <b>Cases Update</b>.
 */
public final class CasesUpdateNodeFactory extends DefaultNodeFactory {

	/**
	 * The node definition of this node factory.
	 */
	private static final DefaultNode NODE =
			DefaultNode.create()
					.name("Cases Update")
					.icon("../../node.png")
					.shortDescription("")
					.fullDescription("Update a case (review_status only). Requires staff user.\n")

					.sinceVersion(5, 9, 0)
					.ports(
							ports -> ports
									.addInputPort(
											"Configuration Input",
											"Configuration data.",
											ConfigPortObject.TYPE)

									.addOutputTable(
											"Result",
											"Result of the request depending on the selected <b>Result Format</b>.")
									.addOutputPort(
											"Configuration Output",
											"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
											ConfigPortObject.TYPE)
					)

					.model(model -> model
							.parametersClass(CasesUpdateNodeParameters.class)
							.configure(HttpRequestNodeModel::configure)
							.execute(HttpRequestNodeModel::execute))
					.nodeType(NodeFactory.NodeType.Other)
					.keywords("api_cases_update", "PUT /api/cases/{id}/");

	/**
	 * Constructor.
	 */
	public CasesUpdateNodeFactory() {
		// All instances share the one static NODE definition passed to DefaultNodeFactory.
		super(NODE);
	}
}
