/*
 * Declares a KNIME node that sends a GET request to /organization/certificates, with a
 * configuration input and, beside the result table, a configuration output described as a
 * passthrough of that input. The static DefaultNode hands configure to HttpRequestNodeModel and
 * builds the execute step from the method and path. It takes its settings from
 * ListOrganizationCertificatesNodeParameters, including the optional limit, after and order query
 * values.
 */
package com.bratavan.nodes.openai.v1.operation.listorganizationcertificates;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ListOrganizationCertificatesNodeFactory extends DefaultNodeFactory {
	private static final DefaultNode NODE = DefaultNode.create()
			.name("List Organization Certificates")
			.icon("../../node.png")
			.shortDescription("List organization certificates")
			.fullDescription(
					"""
							List uploaded certificates for this organization.
							""")
			.ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", """
							Result of the request depending on the selected <b>Result Format</b>.""")
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE))
			.model(model -> model.parametersClass(ListOrganizationCertificatesNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel.buildExecute("GET", "/organization/certificates")))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("listOrganizationCertificates", "GET /organization/certificates");

	/**
	 * All instances share the one static NODE definition.
	 */
	public ListOrganizationCertificatesNodeFactory() {
		super(NODE);
	}
}
