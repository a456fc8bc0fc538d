/*
 * Registers the node that renames an organization certificate by sending a POST request to
 * /organization/certificates/{certificate_id}. The node takes configuration from its input port,
 * writes the result table and passes the same configuration on. ModifyCertificateNodeParameters
 * supplies the placeholder value, body and result mapping, while HttpRequestNodeModel handles
 * configure and execute.
 */
package com.bratavan.nodes.openai.v1.operation.modifycertificate;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ModifyCertificateNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once as a static definition shared by every factory instance. The keywords repeat the
	 * operation name and the method plus path, so either form finds the node.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Modify Certificate")
			.icon("../../node.png")
			.shortDescription("Modify certificate")
			.fullDescription("""
                    Modify a certificate. Note that only the name can be modified.
                    """)
			.ports(ports -> ports
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
			)
			.model(model -> model
					.parametersClass(ModifyCertificateNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel.buildExecute("POST", "/organization/certificates/{certificate_id}"))
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords("modifyCertificate", "POST /organization/certificates/{certificate_id}");

	/**
	 * Passes the shared node definition to the base factory; no other setup happens here.
	 */
	public ModifyCertificateNodeFactory() {
		super(NODE);
	}
}
